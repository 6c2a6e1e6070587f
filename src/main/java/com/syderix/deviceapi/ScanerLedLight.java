/*
 * Switches the scanner illumination light using a method chosen by the device model, which is read
 * once when the class loads. On models for which isMTK is true it broadcasts a brightness of 255
 * or 0; on T14_6789 it writes to a sysfs brightness file. blink turns the light on and schedules
 * an OffTask on the single-thread timer that init creates for those models. Without a prior init,
 * blink only switches the light on.
 */
package com.syderix.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 扫描照明灯操作类--单体类
 */
public class ScanerLedLight extends Device {
    private static final String TAG = "ScanerLedLight";
    /**
     * Static switch for the debug logging throughout the class.
     */
    private static boolean DEBUG = true;
    private static ScanerLedLight single = null;
    /**
     * Static, so it is shared by every instance. It starts at class-load time, so a throttled
     * blink right after loading is dropped.
     */
    private static long lastTime = System.currentTimeMillis(); //扫描灯最近打开时间
    /**
     * Stays null until init runs on an MTK or T14_6789 model; every blink scheduling goes through
     * it.
     */
    private ScheduledThreadPoolExecutor mTimer = null; // 扫描补光灯定时器

    /**
     * Read once at class load; later model changes are not seen.
     */
    private static String curModel = DeviceConfiguration.getModel();



    /**
     * The constructor is public too, so other instances may exist with their own timer but the
     * same static lastTime.
     */
    public synchronized static ScanerLedLight getInstance() {
        if (single == null) {
            synchronized (ScanerLedLight.class) {
                if (single == null) {
                    single = new ScanerLedLight();
                }
            }
        }
        return single;
    }

    public ScanerLedLight() {
        super();
    }

    /**
     * Call before blink on MTK or T14_6789 models; other models get no timer.
     */
    public synchronized void init() {
        Log.d(TAG, "init()  Model=" + curModel);
        // A timer being replaced ends as in free(): its scheduled offs still run, then its thread.
        if (mTimer != null)
            mTimer.shutdown();
        if (this.isMTK()) {
            mTimer = new ScheduledThreadPoolExecutor(1);
        }

        if (DeviceConfiguration.T14_6789.equals(curModel)) {
            mTimer = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * Shuts the timer down: an OffTask that is already scheduled still runs, then its thread ends.
     */
    public synchronized void free() {
        // MTK models get no off broadcast here; only T14_6789 also writes 0 to the LED file.
        if (mTimer != null)
            mTimer.shutdown();
        if (isQualcomm()) {
            setPowerOn(false);
            mTimer = null;
        }

        if (this.isMTK()) {
            mTimer = null;
        }

        if (DeviceConfiguration.T14_6789.equals(curModel)) {
            mTimer = null;
            T14_LEDSwitch(false);
        }
    }

    /**
     * 打开
     */
    public synchronized void On(Context context) {
        // The T14_6789 check runs separately from the if/else-if chain. Every other model,
        // including MTK ones that already broadcast, logs the unknown-model message.
        if (DEBUG)
            Log.d(TAG, "On()");
        if (isQualcomm()) {
            if (!isPowerOn()) {
                if (DEBUG)
                    Log.d(TAG, "--------On()------------");
                setPowerOn(true);
            }
        } else if (this.isMTK()) {
            ScanLED(true, context);
        }

        if (DEBUG)
            Log.d(TAG, "curModel =" + curModel);
        if (DeviceConfiguration.T14_6789.equals(curModel)) {
            if(DEBUG)
                Log.d(TAG, "p80 android 90扫描灯");
            T14_LEDSwitch(true);
        }
        else{
            if(DEBUG)
                Log.d(TAG, "未知");
        }

    }

    /**
     * 关闭
     */
    public synchronized void off(Context context) {
        if (isQualcomm()) {
            if (isPowerOn()) {
                if (DEBUG)
                    Log.d(TAG, "--------off()------------");
                setPowerOn(false);
            }
        } else if (this.isMTK()) {
            ScanLED(false, context);

        }
        if (DeviceConfiguration.T14_6789.equals(curModel)) {
            T14_LEDSwitch(false);
        }
    }


    /**
     * 闪烁
     */
    public synchronized void blink(Context context) {
        // Fixed 500 ms on time, with no throttling and no update of lastTime, unlike the
        // three-argument form.
        if (isQualcomm()) {
            if (isPowerOn())
                return;
        }
        On(context);
        if (mTimer != null)
            mTimer.schedule(new OffTask(context), 500, TimeUnit.MILLISECONDS);
    }

    /**
     * 闪烁
     */
    public synchronized void blink(Context context, int delay, int onduration) {
        if (isQualcomm()) {
            if (isPowerOn())
                return;
        }
        // Both values are clamped to at least 50 ms. With delay=20 and onduration=300, delay
        // becomes 50 and the throttle window is 350 ms, so a call made 200 ms after the last one
        // returns at once.
        if (onduration < 50)
            onduration = 50;
        if (delay < 50)
            delay = 50;

        if ((System.currentTimeMillis() - lastTime) < (delay + onduration))
            return;

        // The light goes off after delay milliseconds; onduration only widens the throttle window.
        // The call goes through getInstance, so the singleton's light is switched even when blink
        // is called on another instance.
        ScanerLedLight.getInstance().On(context);
        lastTime = System.currentTimeMillis();

        if (mTimer != null)
            mTimer.schedule(new OffTask(context), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the timer's thread. off() is synchronized, so it waits for any On or blink in
     * progress.
     */
    private class OffTask extends TimerTask {
        Context context = null;
        public OffTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            if (DEBUG) Log.d(TAG, "OffTask off");
            off(context);
            // schedule() runs the task once, so this only marks the TimerTask itself as cancelled.
            cancel();
        }
    }

    /**
     * Does nothing unless the model is MTK and the context is non-null. The int extra "value"
     * carries 255 for on and 0 for off.
     */
    private void ScanLED(boolean isOpen, Context context) {
        if (isMTK()) {
            if(context != null){
                Intent ScanLightSetIntent = new Intent("com.chengwei.scanled.statuschanged");
                if(isOpen){
                    ScanLightSetIntent.putExtra("value", 255);  //打开
                }else {
                    ScanLightSetIntent.putExtra("value", 0);  //关闭
                }
                context.sendBroadcast(ScanLightSetIntent);
            }
        }
    }

    //辅助灯（GPIO 21），仅 MTK 机型
    public void openAuxiliaryLight(Context context) {
        // Non-MTK models return without acting. Exceptions from getInstance or the GPIO call are
        // printed, not rethrown; the context is not used.
        if (!isMTK())
            return;
            try {
                Module.getInstance().ioctl_gpio(21, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void closeAuxiliaryLight(Context context) {
        // Same rules as openAuxiliaryLight, with the GPIO line driven to 0.
        if (!isMTK())
            return;
        try {
            Module.getInstance().ioctl_gpio(21, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for the three model constants compared here.
     */
    private boolean isMTK() {
        return (DeviceConfiguration.C70_6765.equals(curModel) || DeviceConfiguration.C71_6765.equals(curModel)
                || DeviceConfiguration.C72_6765.equals(curModel));
    }

    private boolean isQualcomm() {
        return false;
    }

    /**
     * Sysfs brightness file that receives ASCII "255" or "0".
     */
    final String T14LEDPath = "/sys/class/leds/blue/brightness";


    /**
     * Returns true only if the write and flush succeed; a missing file is logged and gives false.
     * On, off and free ignore this result, and the stream is closed in finally on every path.
     */
    private boolean T14_LEDSwitch(boolean isOpen) {
        if (DEBUG) Log.d(TAG, "T14_LEDSwitch begin  isOpen="+isOpen);
        File file = new File(T14LEDPath);
        boolean result = false;

        if (!file.exists()) {
            Log.e(TAG, "路径不存在：" +T14LEDPath);
            return result;
        }
        OutputStream ostream = null;
        try {
            ostream = new FileOutputStream(file);
            if (isOpen) {
                ostream.write(new byte[]{'2', '5', '5'});
            } else {
                ostream.write(new byte[]{'0'});
            }
            ostream.flush();
            result = true;
            if (DEBUG) Log.d(TAG, "T14_LEDSwitch ok");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException e =" + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "IOException e =" + e.toString());
        } finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
