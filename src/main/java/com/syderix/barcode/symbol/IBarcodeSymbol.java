/*
 * Declares a hook that converts one symbol id into another id.
 */
package com.syderix.barcode.symbol;

public interface IBarcodeSymbol {
    int getNewSymbolId(int id);
}
