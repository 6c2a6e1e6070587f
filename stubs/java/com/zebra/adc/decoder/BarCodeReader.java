/*
 * Stand-in for the older Zebra bar code reader API (outside code): only its decode callback type,
 * which Zebra2DSoftDecoder implements. Nothing opens this reader; ZebraScanner does the decoding.
 */
package com.zebra.adc.decoder;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }
}
