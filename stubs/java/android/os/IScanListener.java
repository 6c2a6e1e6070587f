/*
 * Stand-in for the "idata" scanner service's scan listener (part of the device's system, see
 * com.idata.IDataManager).
 */
package android.os;

public interface IScanListener {
    void onScanResults(String data, int type, byte[] decodeBytes);
}
