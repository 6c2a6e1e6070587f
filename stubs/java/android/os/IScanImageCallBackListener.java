/*
 * Stand-in for the "idata" scanner service's image listener (part of the device's system, see
 * com.idata.IDataManager): it gets each scan's 8-bit grey frame.
 */
package android.os;

public interface IScanImageCallBackListener {
    void onScanImage(byte[] image, int width, int height);
}
