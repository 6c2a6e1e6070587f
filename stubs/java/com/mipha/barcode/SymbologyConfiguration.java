/*
 * Stand-in for the Mipha decode library's symbology settings helper (outside code, see Decoder).
 * The symbology ids are those of BarcodeSymbologyID.
 */
package com.mipha.barcode;

import com.google.zxing.BarcodeFormat;

public class SymbologyConfiguration {

    public enum BarcodeSymbologyID {
        AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE, PDF_417,
        QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION;

        public int getId() {
            return ordinal();
        }

        public BarcodeFormat getFormat() {
            return BarcodeFormat.valueOf(name());
        }
    }

    public boolean SetSymbologySettings(Decoder decoder, BarcodeSymbologyID symbologyID, SymbologyConfigMipha config) {
        if (decoder == null || symbologyID == null || config == null) {
            return false;
        }
        config.symID = symbologyID.getId();
        decoder.setSymbologyConfig(config);
        return true;
    }
}
