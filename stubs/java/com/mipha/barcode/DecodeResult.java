/*
 * Stand-in for the Mipha decode library's result (outside code, see Decoder).
 */
package com.mipha.barcode;

public class DecodeResult {
    public byte[] byteBarcodeData;
    public int length;
    public byte codeId;
    public byte[] imageBuffer;
    public int imageLength;
}
