/*
 * Stand-in for the scanner device's own API (android.device.ScanManager), which exists only on the
 * PDA. It keeps the device's parameter table; ids 200000 and 200002 hold the action and the extra
 * name of the broadcast that carries a decoded barcode.
 */
package android.device;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private static final Map<Integer, Object> PARAMETERS = new HashMap<>();

    static {
        PARAMETERS.put(200000, "android.intent.ACTION_DECODE_DATA");
        PARAMETERS.put(200002, "barcode_string");
    }

    public boolean openScanner() {
        return true;
    }

    public boolean closeScanner() {
        return true;
    }

    /** Sets ids[i] to values[i]; ids without a value are left as they are. */
    public void setParameterInts(int[] ids, int[] values) {
        synchronized (PARAMETERS) {
            for (int i = 0; i < Math.min(ids.length, values.length); i++) {
                PARAMETERS.put(ids[i], values[i]);
            }
        }
    }

    /** The value of each id as text; null for an id the table does not hold. */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        synchronized (PARAMETERS) {
            for (int i = 0; i < ids.length; i++) {
                Object value = PARAMETERS.get(ids[i]);
                values[i] = value == null ? null : value.toString();
            }
        }
        return values;
    }
}
