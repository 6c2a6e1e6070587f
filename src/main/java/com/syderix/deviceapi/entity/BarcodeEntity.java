/*
 * Holds one decode result as plain mutable fields with getters and setters; decoders fill it and
 * hand it to DecodeCallback.onDecodeComplete.
 */
package com.syderix.deviceapi.entity;

/**
 * One decode result. resultCode 1 is success; the decoders give 0 for a timeout, -1 for a cancel
 * and other negative codes for a failure.
 */
public class BarcodeEntity {
    private int resultCode;
    private int decodeTime;
    private String barcodeData;
    /**
     * The raw bytes of the result; for the Mipha decoder the tests expect the UTF-8 bytes of
     * barcodeData.
     */
    private byte[] barcodeByteData;
    /**
     * The numbering depends on the decoder: in the tests Mipha gives a BarcodeSymbologyID id and
     * Zebra gives a ZXing BarcodeFormat ordinal.
     */
    private int barcodeSymbology;

    /**
     * Leaves resultCode at 0, which the class comment gives as the timeout code, and both
     * references null.
     */
    public BarcodeEntity() {
    }

    public BarcodeEntity(int resultCode, int decodeTime) {
        this.resultCode = resultCode;
        this.decodeTime = decodeTime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public byte[] getBarcodeByteData() {
        return barcodeByteData;
    }

    public void setBarcodeByteData(byte[] barcodeByteData) {
        this.barcodeByteData = barcodeByteData;
    }

    public int getBarcodeSymbology() {
        return barcodeSymbology;
    }

    public void setBarcodeSymbology(int barcodeSymbology) {
        this.barcodeSymbology = barcodeSymbology;
    }
}
