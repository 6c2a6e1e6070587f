/*
 * Stand-in for the Zebra soft decoder's utilities (outside code): symbology names. The symbology
 * numbers are those that ZebraScanner reports.
 */
package com.zebra.zebrascanner;

import com.google.zxing.BarcodeFormat;

public class ZebraUtils {

    public String getBarcodeTypeName(int symbology) {
        BarcodeFormat[] formats = BarcodeFormat.values();
        return symbology >= 0 && symbology < formats.length ? formats[symbology].name() : "UNKNOWN";
    }
}
