/*
 * Stand-in for the "idata" scanner service's scan listener with the scanned image (part of the
 * device's system, see com.idata.IDataManager): image reads the 8-bit grey frame.
 */
package android.os;

public interface IScanListener2 {
    void onScanResults(String data, int type, byte[] decodeBytes, long decodeTime, Bundle bundle,
            ParcelFileDescriptor image);
}
