package com.syderix.barcode.barcode2d;

/**
 * The public entry to the 2D soft decoders.
 */
public class SoftDecoders {

    private SoftDecoders() {
    }

    public static Mipha2DSoftDecoder getMipha2DSoftDecoder() {
        return Mipha2DSoftDecoder.getInstance();
    }

    public static Zebra2DSoftDecoder getZebra2DSoftDecoder() {
        return Zebra2DSoftDecoder.getInstance();
    }
}
