package com.syderix.scanner.led;

import android.content.Context;

import com.syderix.deviceapi.ScanerLedLight;

/**
 * The scan light of a scanner: it blinks through ScanerLedLight with the context given to init.
 */
public class ScanLed {
    private Context context = null;

    public synchronized void init(Context context) {
        this.context = context;
        ScanerLedLight.getInstance().init();
    }

    public synchronized void blink() {
        ScanerLedLight.getInstance().blink(context);
    }

    public synchronized void free() {
        ScanerLedLight.getInstance().free();
        context = null;
    }
}
