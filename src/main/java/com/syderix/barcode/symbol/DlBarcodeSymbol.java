/*
 * Maps AIM identifier strings to integer symbol ids with one fixed lookup table, held in a lazily
 * created singleton. getSymbolIdByAIM does the mapping and returns -1 for any identifier it does
 * not list. getNewSymbolId, required by IBarcodeSymbol, passes an id through unchanged, so the
 * table's ids are also the final ids. The instance holds no mutable state, so once getInstance has
 * returned, calls can come in any order.
 */
package com.syderix.barcode.symbol;

public class DlBarcodeSymbol implements IBarcodeSymbol {
    private String TAG = "DlBarcodeSymbol";

    /**
     * Holds the one instance, which is created on the first getInstance call and never replaced.
     */
    private static DlBarcodeSymbol single;

    //静态工厂方法
    public static synchronized DlBarcodeSymbol getInstance() {
        // The method is already synchronized on the class, so the nested block runs under a lock
        // the caller already holds; in effect the first call constructs the instance and every
        // later call returns it.
        if (single == null) {
            synchronized (DlBarcodeSymbol.class) {
                if (single == null) {
                    single = new DlBarcodeSymbol();
                }
            }
        }
        return single;
    }

    private DlBarcodeSymbol() {
    }

    /**
     * Maps an AIM identifier to a symbol id, or -1 if it is unknown.
     */
    public int getSymbolIdByAIM(String str) {
        int symbolId;
        // A String switch matches exactly and is case-sensitive, so "]z0" matches but "]Z0" falls
        // through to -1; a null argument throws NullPointerException before any case is tried.
        switch (str) {
            case "]z0":
            case "]z1":
            case "]z2":
            case "]z3":
            case "]z4":
            case "]z5":
            case "]z6":
            case "]z7":
            case "]z8":
            case "]z9":
            case "]zA":
            case "]zB":
            case "]zC":
                // Different modifier characters after one letter can share an id: all thirteen
                // "]z" forms listed above give 0.
                symbolId = 0;
                break;
            case "]F0":
            case "]F2":
            case "]F4":
                symbolId = 1;
                break;
            case "]H0":
            case "]H1":
            case "]H3":
                symbolId = 2;
                break;
            // Identifiers that share a letter can still get different ids: "]C0" gives 3, "]C1"
            // 31, "]C2" 52 and "]C4" 53.
            case "]C0": {
                symbolId = 3;
                break;
            }
            case "]A0":
            case "]A1":
            case "]A3":
            case "]A4":
            case "]A5":
                symbolId = 4;
                break;
            // Gives the same id, 4, as the "]A" group above.
            case "]A7":
                symbolId = 4;
                break;
            case "]G0":
                symbolId = 5;
                break;
            case "]E4":
                symbolId = 6;
                break;
            case "]E0":
            case "]E3":
                symbolId = 7;
                break;
            case "]S0":
                symbolId = 55;
                break;
            case "]U0":
            case "]U1":
            case "]U2":
            case "]U3":
                symbolId = 9;
                break;
            case "]I0":
            case "]I1":
            case "]I3":
                symbolId = 45;
                break;
            case "]R0":
                symbolId = 54;
                break;
            case "]M0":
            case "]M1":
                symbolId = 23;
                break;
            case "]L0":
            case "]L1":
            case "]L2":
                symbolId = 11;
                break;
            case "]d0":
            case "]d1":
            case "]d2":
            case "]d3":
            case "]d4":
            case "]d5":
            case "]d6":
                symbolId = 43;
                break;
            case "]Q0":
            case "]Q1":
            case "]Q2":
            case "]Q3":
            case "]Q4":
            case "]Q5":
            case "]Q6":
                symbolId = 25;
                break;
            case "]T0":
                symbolId = 36;
                break;
            case "]K0":
                symbolId = 48;
                break;
            // Ids do not follow the letters: "]e0" to "]e3" and "]C1" all map to 31.
            case "]e0":
            case "]e1":
            case "]e2":
            case "]e3":
            case "]C1":
                symbolId = 31;
                break;
            case "]C2":
                symbolId = 52;
                break;
            case "]C4":
                symbolId = 53;
                break;
            case "]o2":
                symbolId = 57;
                break;
            case "]X0":
                symbolId = 27;
                break;
            case "]g0":
            case "]g1":
            case "]g2":
            case "]g3":
            case "]g4":
            case "]g5":
            case "]g6":
            case "]g7":
            case "]g8":
            case "]g9":
                symbolId = 56;
                break;
            // Any identifier not listed, such as "]C3", gives -1, so callers must check for it
            // before using the id.
            default:
                symbolId = -1;
                break;

        }
        return symbolId;
    }


    @Override
    public int getNewSymbolId(int id) {
        return id;
    }
}
