/*
 * Stand-in for the Mipha decode library's settings of one symbology (outside code, see Decoder).
 * Mask says which fields apply; Flags bit SYMBOLOGY_ENABLE enables the symbology.
 */
package com.mipha.barcode;

public class SymbologyConfigMipha {
    public static final int SYM_MASK_FLAGS = 1;
    public static final int SYM_MASK_MIN_LEN = 2;
    public static final int SYM_MASK_MAX_LEN = 4;
    public static final int SYMBOLOGY_ENABLE = 1;

    public int symID;
    public int Mask;
    public int Flags;
    public int MinLength;
    public int MaxLength;
}
