/*
 * Drives a 2D barcode scanner through native DeviceAPI calls on one shared instance from
 * getInstance, following the same open, scan, stopScan and close pattern as the 1D class. Every
 * native call is keyed by the device name in config, and open also passes the UART and baud rate,
 * so setBaudrate only affects the next open. A native result of 1 counts as success. Both open
 * variants initialise ScanerLedLight before setting the power flag, and stopScan switches the
 * light off whether or not the native stop succeeds, provided a context was stored.
 */
package com.syderix.deviceapi;

import android.content.Context;
import android.util.Log;

import com.syderix.scanner.led.ScanLed;
import com.syderix.scanner.led.ScanLedManage;

public class Barcode2D extends Device {

    private final static String TAG = "Barcode2D";

    /**
     * Never reset, so a close followed by an open reuses the same object and its config.
     */
    private static Barcode2D single = null;

    /**
     * Set only by open(Context); stopScan checks it for null, while scan passes it to blink either
     * way.
     */
    private Context context = null;
    /**
     * Fetched on the first successful open(Context) and kept after close, so a later open(Context)
     * re-initialises the same object.
     */
    private ScanLed mScanLed = null;


    /**
     * Provides the device name, UART and baud rate for the native calls.
     */
    protected DeviceConfiguration config = DeviceConfiguration.builder2DConfiguration();

    /**
     * Single instance constructor.
     */
    private Barcode2D() throws Exception {
    }

    /**
     * This function is obtains a single instance of this class
     *
     * @return A single instance of the Barcode 2D module
     */
    public static synchronized Barcode2D getInstance() throws Exception {
        // The first call constructs the instance and every later call returns it; the method
        // already holds the class lock, so the nested block adds nothing to that.
        if (single == null) {
            synchronized (Barcode2D.class) {
                if (single == null) {
                    single = new Barcode2D();
                }
            }
        }
        return single;
    }

    /**
     * Open a barcode decoder server
     *
     * @return true if the device was opened, otherwise false.
     */
    public synchronized boolean open(Context context) {
        int result = DeviceAPI.getInstance().Barcode_2D_Open(config.getDeviceName(), config.getUart(), config.getBaudrate());
        Log.i(TAG, "Barcode_2D_Open open(context) :" + config.getDeviceName() + "," + config.getUart() + "," + config.getBaudrate());
        if (result == 1) {
            // Both LED helpers are prepared here: ScanerLedLight first, then the ScanLed from the
            // manager.
            ScanerLedLight.getInstance().init();
            setPowerOn(true);
            if (mScanLed == null) {
                mScanLed = ScanLedManage.getInstance().getScanLed();
            }
            if (mScanLed != null) {
                mScanLed.init(context);
            }
            this.context = context;
            return true;
        } else {
            Log.e(TAG, "open()" + " err:" + result);
            return false;
        }
    }

    public synchronized boolean open() {
        int result = DeviceAPI.getInstance().Barcode_2D_Open(config.getDeviceName(), config.getUart(), config.getBaudrate());
        Log.i(TAG, "Barcode_2D_Open open() :" + config.getDeviceName() + "," + config.getUart() + "," + config.getBaudrate());
        if (result == 1) {
            // Without a context, only ScanerLedLight is set up, and mScanLed stays null unless
            // open(Context) succeeded earlier.
            ScanerLedLight.getInstance().init();
            setPowerOn(true);
            return true;
        } else {
            Log.e(TAG, "open()" + " err:" + result);
            return false;
        }
    }

   public boolean setBaudrate(int baudrate) {
        // The value is only stored and is applied when the next open reads config. The method
        // always returns true.
        config.setBaudrate(baudrate);
        return true;
    }

    public synchronized String scan() {
        byte[] barcodeData = DeviceAPI.getInstance().Barcode_2D_Scan(config.getDeviceName());
        if (barcodeData != null && barcodeData.length > 0) {
            if (mScanLed != null) {
                mScanLed.blink();
            }
            ScanerLedLight.getInstance().blink(context);
        }
        // A null read returns an empty string, the same result as an empty read, and the LEDs
        // blink only for non-empty data.
        return barcodeData == null ? "" : new String(barcodeData);
    }

    public synchronized byte[] scanBarcode() {
        byte[] barcodeData = DeviceAPI.getInstance().Barcode_2D_Scan(config.getDeviceName());
        if (barcodeData != null && barcodeData.length > 0) {
            if (mScanLed != null) {
                mScanLed.blink();
            }
            ScanerLedLight.getInstance().blink(context);
        }
        // Returns the raw bytes, which may be null, for callers that need them undecoded.
        return barcodeData;
    }

    /**
     * 停止扫码条码
     */

    public boolean stopScan() {
        // Not synchronized, so it can run from another thread while scan holds the instance lock.
        int result = DeviceAPI.getInstance().Barcode_2D_StopScan(config.getDeviceName());
        // The light goes off before the result is checked, so it is switched off even when the
        // native stop fails.
        if (context != null)
            ScanerLedLight.getInstance().off(context);
        Log.i(TAG, "Barcode_2D_stopScan()");
        if (result == 1) {
          return true;
        } else {
            Log.e(TAG, "stopScan()" + " err:" + result);
            return false;
        }
    }

    /**
     * Closing the barcode scanner port
     *
     * @return Upon successful completion, close returns true, otherwise false will be returned.
     */
    public synchronized boolean close() {
        // If the close fails, the power flag stays set and neither LED helper is freed.
        int result = DeviceAPI.getInstance().Barcode_2D_Close(config.getDeviceName());
        if (result == 1) {
            setPowerOn(false);
            if (mScanLed != null) {
                mScanLed.free();
            }
            ScanerLedLight.getInstance().free();
            return true;
        } else {
            Log.e(TAG, "close()" + " err:" + result);
            return false;
        }
    }

    /**
     * @param timeout Setting timeout. Minimum is 500ms, Max 10000ms.
     */
    public synchronized void setTimeOut(int timeout) {
        // Clamps the timeout to 500 to 10000 ms, then sends it in 100 ms units using integer
        // division: for example, 750 gives 7 and 100 is raised to 500, giving 5.
        if (timeout < 500)
            timeout = 500;
        else if (timeout > 10000)
            timeout = 10000;
        int confval = timeout / 100;
        Log.i(TAG, "setTimeOut()  timeOut=" + confval);
        DeviceAPI.getInstance().Barcode_2D_SetTimeOut(confval);
    }

}
