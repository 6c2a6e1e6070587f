/*
 * Drives a 1D barcode scanner through native DeviceAPI calls on one shared instance from
 * getInstance. Every native call is keyed by the device name in config, and open also passes the
 * UART and baud rate, so setBaudrate must come before open to take effect. A native result of 1
 * counts as success. On success, open sets the inherited power flag and prepares the LEDs, scan
 * blinks them when data arrives, and close frees them and clears the flag. Most methods lock the
 * instance, so their calls from different threads run one at a time.
 */
package com.syderix.deviceapi;

import android.content.Context;
import android.util.Log;

import com.syderix.scanner.led.ScanLed;
import com.syderix.scanner.led.ScanLedManage;

public class Barcode1D extends Device {
    private final static String TAG = "Barcode1D";

    /**
     * Never reset, so a close followed by an open reuses the same object and its config.
     */
    private static Barcode1D single = null;

    /**
     * Set only by open(Context), so scan and stopScan pass null to ScanerLedLight if only open()
     * has run.
     */
    private Context context = null;
    /**
     * Fetched on the first successful open(Context) and kept after close; if the manager returned
     * null, the next open(Context) asks it again.
     */
    private ScanLed mScanLed = null;


    /**
     * Supplies the device name, UART and baud rate to the native calls; setBaudrate changes it in
     * place.
     */
    protected DeviceConfiguration config = DeviceConfiguration.builder1DConfiguration();

    /**
     * Single instance constructor.
     */
    private Barcode1D() throws Exception {

    }

    /**
     * This function is obtains a single instance of this class
     *
     * @return A single instance of the Barcode 1D module
     */
    public static synchronized Barcode1D getInstance() throws Exception {
        // The first call constructs the instance and every later call returns it; the method
        // already holds the class lock, so the nested block adds nothing to that.
        if (single == null) {
            synchronized (Barcode1D.class) {
                if (single == null) {
                    single = new Barcode1D();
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
        // Any result other than 1 is logged as an error code, and the open leaves the power flag
        // and the LEDs untouched.
        int result = DeviceAPI.getInstance().Barcode_1D_Open(config.getDeviceName(), config.getUart(), config.getBaudrate());
        Log.i(TAG, "Barcode_1D_Open open(context) :" + config.getDeviceName() + "," + config.getUart() + "," + config.getBaudrate());
        if (result == 1) {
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
        int result = DeviceAPI.getInstance().Barcode_1D_Open(config.getDeviceName(), config.getUart(), config.getBaudrate());
        Log.i(TAG, "Barcode_1D_Open open() :" + config.getDeviceName() + "," + config.getUart() + "," + config.getBaudrate());
        if (result == 1) {
            setPowerOn(true);
            // This variant sets up ScanerLedLight only, so mScanLed stays null unless
            // open(Context) succeeded earlier.
            ScanerLedLight.getInstance().init();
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

    /**
     * Scan the barcode data.
     *
     * @return The barcode data
     */
    public synchronized String scan() {
        byte[] barcodeData = DeviceAPI.getInstance().Barcode_1D_Scan(config.getDeviceName());
        // The LEDs blink only when data is non-empty, so a null or empty read stays silent.
        if (barcodeData != null && barcodeData.length > 0) {
            if (mScanLed != null) {
                mScanLed.blink();
            }
            ScanerLedLight.getInstance().blink(context);
        }
        // A null read returns an empty string, the same result as an empty read, and the bytes are
        // decoded with the platform default charset.
        return barcodeData == null ? "" : new String(barcodeData);
    }

    public synchronized byte[] scanBarcode() {
        byte[] barcodeData = DeviceAPI.getInstance().Barcode_1D_Scan(config.getDeviceName());
        if (barcodeData != null && barcodeData.length > 0) {
            if (mScanLed != null) {
                mScanLed.blink();
            }
            ScanerLedLight.getInstance().blink(context);
        }
        return barcodeData;
    }

    public boolean stopScan() {
        // Not synchronized, so it does not wait for the instance lock that scan holds and can be
        // called from another thread while a scan is running.
        int result = DeviceAPI.getInstance().Barcode_1D_StopScan(config.getDeviceName());
        Log.i(TAG, "Barcode_1D_stopScan()");
        if (result == 1) {
            // The light is switched off only when the native stop reports success.
            ScanerLedLight.getInstance().off(context);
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
        int result = DeviceAPI.getInstance().Barcode_1D_Close(config.getDeviceName());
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
        // division: 3250 gives 32, 200 is raised to 500 and gives 5, and 20000 is lowered to 10000
        // and gives 100.
        if (timeout < 500)
            timeout = 500;
        else if (timeout > 10000)
            timeout = 10000;
        int confval = timeout / 100;
        Log.i(TAG, "setTimeOut()  timeOut=" + confval);

        DeviceAPI.getInstance().Barcode_1D_SetTimeOut(confval);

    }

    /**
     * Passes a setup flag to the 1D decoder.
     */

    public synchronized void setup(int cfg) {
        Log.i(TAG, "setup()  flag=" + cfg);
        // The flag is passed to the native decoder unchanged.
        DeviceAPI.getInstance().Barcode_1D_setup(cfg);

    }


}
