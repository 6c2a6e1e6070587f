/*
 * Drives a Zebra 2D imager through the native ZebraScanner wrapper as a single shared instance,
 * and turns its decode callbacks into BarcodeEntity results for one registered
 * BarcodeDecoder.DecodeCallback. The expected order is open, then startScan and stopScan as often
 * as needed, then close. open picks a reader id from the Android SDK level, sets two numeric
 * parameters and registers this object as the scanner's callback. startScan stamps startTime, and
 * each final callback reports the milliseconds since then, with a result code of 1 for success, 0
 * for timeout, -1 for cancel or -2 otherwise. open, close, startScan, stopScan and the int
 * setParameter lock the instance, while callbacks read the listener, startTime and scanLed fields
 * without locking.
 */
package com.syderix.barcode.barcode2d;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Surface;

import com.syderix.barcode.BarcodeDecoder;
import com.syderix.deviceapi.entity.BarcodeEntity;
import com.syderix.deviceapi.interfaces.IBarcodePhoto;
import com.syderix.deviceapi.interfaces.IBarcodePictureCallback;
import com.syderix.deviceapi.interfaces.IBarcodeVideoCallback;
import com.syderix.scanner.led.ScanLed;
import com.syderix.scanner.led.ScanLedManage;
import com.syderix.utility.LogUtility;
import com.zebra.adc.decoder.BarCodeReader;
import com.zebra.zebrascanner.ZebraScanner;
import com.zebra.zebrascanner.ZebraUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class Zebra2DSoftDecoder extends BarcodeDecoder implements IBarcodePhoto, ZebraScanner.DecodeCallback {

    private static String TAG = "Zebra2DDecoder";

    static {

        // Static initializers run in textual order, so TAG is already set here and native-lib is
        // loaded before the zBarcode field further down constructs the singleton and its
        // ZebraScanner.
        LogUtility.myLogInfo(TAG, "new Zebra lib so. SDK_INT =  " + Build.VERSION.SDK_INT);
        LogUtility.myLogInfo(TAG, "new Zebra lib so.");
        System.loadLibrary("native-lib");
    }

    private static final int HANDLER_MSG_WHAT_DECODE_COMPLETE = 1;

    private static final int HANDLER_MSG_WHAT_DECODE_TIMEOUT = 2;


    private static final int HANDLER_MSG_WHAT_START_RECV_THREAD = 3;

    private static final int HANDLER_MSG_WHAT_GET_PROPS = 4;

    private static final int HANDLER_MSG_WHAT_STOP_DECODE = 5;



    private static final String getLastDecodedFilePath = "/sdcard/getLastDecodedImage1";


    private ZebraScanner mZebraScanner = null;
    private ZebraUtils mZebraUtils = null;
    private long motionEvents = 0;
    private long modechgEvents = 0;
    private long endTime = 0;

    /**
     * Static value taken from the symbology argument of the last length -3 report in the outer
     * onDecodeComplete.
     */
    private static int decCount = 0;
    private static boolean isDecoding = false;
    /**
     * Set to true by a successful open, by every final result in the outer onDecodeComplete and by
     * stopPreview, and cleared when open fails or close runs.
     */
    private AtomicBoolean isIdle = new AtomicBoolean(true);

    private BarcodeDecoder.DecodeCallback scanCallbackListener = null;

    private Context context;

    private ZebraDecodeCallback zebraDecodeCallback = new ZebraDecodeCallback();

    /**
     * Stamped again by each startScan, but also set at construction, so a result that arrives
     * before any startScan reports time since the singleton was built.
     */
    private long startTime = System.currentTimeMillis();


    private static final boolean isNewZebra = true;

    /**
     * Built eagerly during class initialization, after the native library load above; getInstance
     * is package-private, so only code in this package can reach it.
     */
    private static Zebra2DSoftDecoder zBarcode = new Zebra2DSoftDecoder();

    static Zebra2DSoftDecoder getInstance() {
        return zBarcode;
    }

    /**
     * Creates the wrappers without opening hardware; open rebuilds them whenever a failed open or
     * a close has set mZebraScanner to null.
     */
    private Zebra2DSoftDecoder() {
        mZebraScanner = new ZebraScanner();
        mZebraUtils = new ZebraUtils();
    }


    @Override
    public synchronized boolean open(Context context) {
        Log.e(TAG, "---------open----------isOpen =" + isOpen());
        // A second open returns true without touching the hardware or replacing the stored
        // context.
        if (isOpen()) {
            LogUtility.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        }
        LogUtility.myLogInfo(TAG, "open()");
        if (context == null) {
            return false;
        }
        this.context = context;
        try {
            Log.e(TAG, "android version is " + Build.VERSION.SDK_INT);
            // close and a failed open set mZebraScanner to null, so this rebuilds both wrappers
            // before trying again.
            if (mZebraScanner == null) {
                mZebraScanner = new ZebraScanner();
                mZebraUtils = new ZebraUtils();
            }
            if (mZebraScanner != null) {
                int readerId = 1;
                // Reader id 1 is used only on API 29; every other level, for example 28 or 30,
                // uses 2.
                if (Build.VERSION.SDK_INT < 30 && Build.VERSION.SDK_INT >= 29) {
                    readerId = 1;
                } else {
                    readerId = 2;
                }
                    int ret = mZebraScanner.openScanner(readerId);
                    Log.e(TAG, "mZebraScanner.sdlApiOpen = " + ret + ",readerId=" + readerId);
                    if (ret == 0) {
                        mZebraScanner.sdlApiSetNumParameter(764, 5);
                        // Parameter 136 is the same one setTimeOut writes, so a later setTimeOut
                        // call replaces this value.
                        mZebraScanner.sdlApiSetNumParameter(136, 3);
                        // Registers this object for decode and event callbacks; without it no
                        // result reaches scanCallbackListener.
                        mZebraScanner.setDecodeCallback(this);
                        // The LED is fetched once and kept across close and open cycles, but init
                        // runs on every successful open with the latest context.
                        if (scanLed == null) {
                            scanLed = ScanLedManage.getInstance().getScanLed();
                        }
                        if (scanLed != null) {
                            scanLed.init(context);
                        }

                        isIdle.set(true);
                        setOpen(true);
                        Log.e(TAG, "power on success!");
                        return true;
                    }else {
                        // With the wrapper gone, startScan, stopScan and the parameter calls
                        // return their failure values until an open succeeds.
                        mZebraScanner = null;
                    }
            }
            isIdle.set(false);
            setOpen(false);
            Log.e(TAG, " power on fail!");
            return false;
        } catch (Exception e) {
            LogUtility.myLogErr(TAG, "open() Exception=" + e.toString());
            isIdle.set(false);
            setOpen(false);
            return false;
        }
    }


    /**
     * Returns the ro.hardware system property, which comes back as an empty string when it is not
     * set.
     */
    private String getSystemVersionName() {
        return SystemProperties.get("ro.hardware");
    }


    @Override
    public synchronized void close() {
        LogUtility.myLogInfo(TAG, "close()");
        if (mZebraScanner != null) {
            try {
                // The wrapper is discarded after closing, so reopening relies on open creating a
                // new ZebraScanner.
                int ret = mZebraScanner.sdlApiClose();
                Log.e(TAG, "sdlApiClose ret = " + ret);
                mZebraScanner = null;
                isIdle.set(false);
                setOpen(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no scanner, the open flag is still cleared, so isOpen reports false afterwards.
            isIdle.set(false);
            setOpen(false);
            LogUtility.myLogInfo(TAG, "close,mZebraScanner == null");
        }
    }


    @Override
    public synchronized boolean startScan() {
        LogUtility.myLogInfo(TAG, "-startScan()---mIZebraScanner =" + mZebraScanner);
        if (mZebraScanner != null) {

            try {
                // Stamped before the native start call, so decodeTime in the callbacks includes
                // that call as well.
                startTime = System.currentTimeMillis();
                // A negative ret is the native call's error code, and no decode result follows.
                int ret = mZebraScanner.sdlApiStartDecode();
                Log.e(TAG, "sdlApiStartDecode ret = " + ret);
                return ret >= 0;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    @Override
    public synchronized void stopScan() {
        LogUtility.myLogInfo(TAG, "stopScan()");
        if (mZebraScanner != null) {
            try {
                // The return code is only logged and exceptions are swallowed, so stopScan gives
                // the caller no failure signal.
                int ret = mZebraScanner.sdlApiStopDecode();
                Log.e(TAG, "sdlApiStopDecode ret = " + ret);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {
        // Plain field: callbacks use whatever listener is set when a result arrives, and a null
        // listener makes them log the result and drop it.
        this.scanCallbackListener = callback;
    }


    @Override
    public synchronized boolean setParameter(final int paramNum, final int paramVal) {
        LogUtility.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (mZebraScanner != null) {
            try {
                int ret = mZebraScanner.sdlApiSetNumParameter(paramNum, paramVal);
                // Only -1 counts as failure here, so another negative code such as -2 still gives
                // true.
                if (ret != -1) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public boolean setParameter(int paramNum, String paramVal) {
        LogUtility.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (mZebraScanner != null) {
            try {
                // A non-numeric string throws NumberFormatException, which the catch below turns
                // into false; the value always goes through the numeric parameter call.
                int val = Integer.parseInt(paramVal);
                int ret = mZebraScanner.sdlApiSetNumParameter(paramNum, val);
                if (ret != -1) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    public int getNumParameter(int paramNum) {
        LogUtility.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
        // -1 is returned both when there is no scanner and when the call throws, so callers cannot
        // tell it apart from a parameter whose stored value is -1.
        int ret = -1;
        if (mZebraScanner != null) {
            try {
                ret = mZebraScanner.sdlApiGetNumParameter(paramNum);
            } catch (Exception e) {
                return -1;
            }
        }
        return ret;
    }

    /**
     * Reads the numeric parameter and returns its decimal text, so 30 becomes "30", and returns
     * "-1" when there is no scanner or the call throws.
     */
    public String getStrParameter(int paramNum) {
        LogUtility.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
        int ret = -1;
        if (mZebraScanner != null) {
            try {
                ret = mZebraScanner.sdlApiGetNumParameter(paramNum);
            } catch (Exception e) {
                return "-1";
            }
        }
        return "" + ret;
    }

    public boolean startHandsFree() {
        LogUtility.myLogDebug(TAG, "startHandsFree()");
        // Hands-free start makes no native call and always reports false.
        return false;
    }

    public boolean stopHandsFree() {
        LogUtility.myLogDebug(TAG, "stopHandsFree()");
        if (mZebraScanner != null) {
            try {
                // Unlike setParameter, this counts as success only when the return code is zero or
                // more.
                int ret = mZebraScanner.sdlApiSetNumParameter(138, 0);
                if (ret >= 0) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Shared by open and both decode callbacks; it stays null until a successful open gets one
     * from ScanLedManage.
     */
    private ScanLed scanLed = null;

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, ZebraScanner zebraScanner) {
        Log.e(TAG, "symbology=" + symbology + ",length=" + length);
        // -3 reports the multi-decode count in the symbology argument
        if (length == -3) {
            decCount = symbology;
            return;
        }
        // Elapsed milliseconds since the last startScan, narrowed to int.
        int decodeTime = (int) (System.currentTimeMillis() - startTime);
        // The decoder is marked idle for every final result, failures included, but not for the -3
        // count report handled above.
        isIdle.set(true);

        if (length > 0) {
            if (scanCallbackListener != null) {
                Log.i(TAG, "Decode Success ");
                endTime = System.currentTimeMillis();
                // The native buffer may be longer than the barcode, so only the first length bytes
                // are kept; for example, length 12 keeps bytes 0 to 11.
                byte[] barcodeData = Arrays.copyOf(data, length);
                if (LogUtility.isDebug()) {
                    LogUtility.myLogDebug(TAG, "onDecodeComplete success decodeTime=" + decodeTime + " symbology=" + symbology);
                    LogUtility.myLogDebug(TAG, "onDecodeComplete success barcodeData=" + new String(barcodeData));
                }
                if (scanLed != null) {
                    scanLed.blink();
                }
                BarcodeEntity barcodeEntity = new BarcodeEntity();
                barcodeEntity.setBarcodeByteData(barcodeData);
                // The text uses the platform default charset, and the raw bytes are kept next to
                // it for callers that need a different encoding.
                barcodeEntity.setBarcodeData(new String(barcodeData, 0, barcodeData.length));
                barcodeEntity.setDecodeTime(decodeTime);
                barcodeEntity.setResultCode(1);
                barcodeEntity.setBarcodeSymbology(symbology);
                scanCallbackListener.onDecodeComplete(barcodeEntity);
            } else {
                LogUtility.myLogDebug(TAG, "scanCallbackListener == null");
            }
        } else {
            if (scanCallbackListener != null) {
                // Lengths of zero or less map to result codes: 0 stays 0 (timeout), -1 stays -1
                // (cancel), and any other negative, for example -4, becomes -2.
                switch (length) {
                    case 0: {
                        Log.d(TAG, "No Decode : decode timed out");
                        BarcodeEntity barcodeEntity = new BarcodeEntity(0, decodeTime);
                        scanCallbackListener.onDecodeComplete(barcodeEntity);
                        return;
                    }
                    case -1: {
                        BarcodeEntity barcodeEntity = new BarcodeEntity(-1, decodeTime);
                        scanCallbackListener.onDecodeComplete(barcodeEntity);
                        Log.d(TAG, "No Decode : decode cancelled");
                        return;
                    }
                    default: {
                        BarcodeEntity barcodeEntity = new BarcodeEntity(-2, decodeTime);
                        scanCallbackListener.onDecodeComplete(barcodeEntity);
                        return;
                    }
                }
            } else {
                LogUtility.myLogDebug(TAG, "scanCallbackListener == null");
            }
        }
    }


    @Override
    public void onEvent(int eventSource, int eventNum, byte[] eventData, ZebraScanner zebraScanner) {

        // Events are only logged; they change no state and never reach the listener.
        switch (eventSource) {
            case 5:
                Log.d(TAG, "Scan Mode Changed Event (#" + modechgEvents + ")");
                break;
            case 6:
                Log.d(TAG, "Motion Detect Event (#" + motionEvents + ")");
                break;
            case 7:
                Log.d(TAG, "Reset Event");
                break;
            default:
                break;
        }

    }

    /**
     * Applies the same result mapping for the BarCodeReader callback interface, with three
     * differences: isIdle is set even for the -3 count report, the count is not stored in
     * decCount, and endTime is not updated.
     */
    private class ZebraDecodeCallback implements BarCodeReader.DecodeCallback {

        @Override
        public void onEvent(int event, int info, byte[] data, BarCodeReader barCodeReader) {
        }

        @Override
        public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader barCodeReader) {
            Log.e(TAG, "ZebraDecodeCallback-----onDecodeComplete---length =" + length + ",symbology=" + symbology);
            LogUtility.myLogDebug(TAG, "onDecodeComplete()");
            isIdle.set(true);
            if (length == -3) {
                LogUtility.myLogDebug(TAG, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
            } else {
                if (scanCallbackListener != null) {
                    int decodeTime = (int) (System.currentTimeMillis() - startTime);
                    if (length > 0) {
                        byte[] barcodeData = Arrays.copyOf(data, length);
                        if (LogUtility.isDebug()) {
                            LogUtility.myLogDebug(TAG, "onDecodeComplete success decodeTime=" + decodeTime + " symbology=" + symbology);
                            LogUtility.myLogDebug(TAG, "onDecodeComplete success barcodeData=" + new String(barcodeData));
                        }
                        if (scanLed != null) {
                            scanLed.blink();
                        }
                        BarcodeEntity barcodeEntity = new BarcodeEntity();
                        barcodeEntity.setBarcodeByteData(barcodeData);
                        barcodeEntity.setBarcodeData(new String(barcodeData, 0, barcodeData.length));
                        barcodeEntity.setDecodeTime(decodeTime);
                        barcodeEntity.setResultCode(1);
                        barcodeEntity.setBarcodeSymbology(symbology);
                        scanCallbackListener.onDecodeComplete(barcodeEntity);
                    } else {
                        if (length == 0) {
                            LogUtility.myLogDebug(TAG, "onDecodeComplete timeout decodeTime=" + decodeTime + " symbology=" + symbology);
                            BarcodeEntity barcodeEntity = new BarcodeEntity(0, decodeTime);
                            scanCallbackListener.onDecodeComplete(barcodeEntity);
                        } else if (length == -1) {
                            LogUtility.myLogDebug(TAG, "onDecodeComplete cancel decodeTime=" + decodeTime + " symbology=" + symbology);
                            BarcodeEntity barcodeEntity = new BarcodeEntity(-1, decodeTime);
                            scanCallbackListener.onDecodeComplete(barcodeEntity);
                        } else {
                            LogUtility.myLogDebug(TAG, "onDecodeComplete faile decodeTime=" + decodeTime + " symbology=" + symbology);
                            BarcodeEntity barcodeEntity = new BarcodeEntity(-2, decodeTime);
                            scanCallbackListener.onDecodeComplete(barcodeEntity);
                        }
                    }
                } else {
                    LogUtility.myLogDebug(TAG, "onDecodeComplete == null");
                }
            }
        }
    }




    @Override
    public void setTimeOut(int time) {
        LogUtility.myLogDebug(TAG, "setTimeOut() timeOut= " + time);
        // Accepted range is 1 to 10 seconds inclusive. Anything outside it throws instead of being
        // clamped; a valid value becomes the decode session timeout (136) in 100 ms units.
        if (time < 1 || time > 10) {
            throw new IllegalArgumentException("invalid argument!");
        }
        // For example, 3 seconds is written as 30, while 0 or 11 throws before any native call.
        setParameter(136, time * 10);
    }

    @Override
    public void setPreviewDisplay(Surface surface) {
        // Preview display is not supported by this decoder, so the call only logs.
        LogUtility.myLogDebug(TAG, "setPreviewDisplay() err");
    }


    @Override
    public void stopPreview() {
        // Only sets the idle flag and makes no native call.
        isIdle.set(true);
    }

    @Override
    public void startPreview() {
        LogUtility.myLogDebug(TAG, "startPreview() err");
    }

    @Override
    public void takePicture(IBarcodePictureCallback pictureCallback) {
        LogUtility.myLogDebug(TAG, "takePicture() err");
    }

    @Override
    public void startVideo(IBarcodeVideoCallback videoCallback) {
        LogUtility.myLogDebug(TAG, "startVideo() err");
    }




    /**
     * Returns the bytes that sdlApiGetLastDecImage gives back, or null when there is no scanner or
     * the call throws.
     */
    public byte[] getLastDecImage() {
        byte[] data = null;
        if (mZebraScanner != null) {
            try {
                Log.d("CW_Zebra2DDecoder", "getLastDecImage()");
                data = mZebraScanner.sdlApiGetLastDecImage();
                Log.d("CW_Zebra2DDecoder", "getLastDecImage() data=" + data);

            } catch (Exception e) {
                Log.d("CW_Zebra2DDecoder", "getLastDecImage() e=" + e.toString());
            }
        }
        return data;
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the singleton during class initialization.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For DECODE_COMPLETE messages it builds a text summary from the bundle keys type,
            // length, time and data, looking up the type name through mZebraUtils; other message
            // codes are ignored.
            if (msg.what == HANDLER_MSG_WHAT_DECODE_COMPLETE) {
                Bundle bd = msg.getData();
                String str = "";

                str += "Type: " + mZebraUtils.getBarcodeTypeName(bd.getInt("type"))
                        + "\n";

                str += "Length: " + bd.getInt("length") + "\n";

                str += "Decode Time: " + bd.getInt("time") + "ms\n";

                str += "Content: " + bd.getString("data") + "\n";
            }
        }

    };


}
