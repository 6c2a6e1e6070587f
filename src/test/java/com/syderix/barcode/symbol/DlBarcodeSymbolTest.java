/*
 * Checks DlBarcodeSymbol's mapping from AIM identifiers to symbol ids. Matching is exact and
 * case-sensitive, so ]c0 and ]C0x give -1. Several identifiers share one id, such as ]A0 and ]A7
 * both giving 4, and getNewSymbolId returns 55 and -1 unchanged.
 */
package com.syderix.barcode.symbol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DlBarcodeSymbolTest {
    private final DlBarcodeSymbol symbol = DlBarcodeSymbol.getInstance();

    @Test
    public void aimIdsMapToSymbolIds() {
        assertEquals(3, symbol.getSymbolIdByAIM("]C0"));
        assertEquals(31, symbol.getSymbolIdByAIM("]C1"));
        assertEquals(31, symbol.getSymbolIdByAIM("]e2"));
        assertEquals(4, symbol.getSymbolIdByAIM("]A0"));
        assertEquals(4, symbol.getSymbolIdByAIM("]A7"));
        assertEquals(55, symbol.getSymbolIdByAIM("]S0"));
        assertEquals(-1, symbol.getSymbolIdByAIM("]c0"));
        assertEquals(-1, symbol.getSymbolIdByAIM("]C0x"));
        assertEquals(55, symbol.getNewSymbolId(55));
        assertEquals(-1, symbol.getNewSymbolId(-1));
    }
}
