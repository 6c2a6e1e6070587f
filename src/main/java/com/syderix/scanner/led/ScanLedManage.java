package com.syderix.scanner.led;

/**
 * Hands out the one scan light that the scanners share.
 */
public class ScanLedManage {
    private static ScanLedManage single = null;
    private final ScanLed scanLed = new ScanLed();

    private ScanLedManage() {
    }

    public static synchronized ScanLedManage getInstance() {
        if (single == null) {
            single = new ScanLedManage();
        }
        return single;
    }

    public ScanLed getScanLed() {
        return scanLed;
    }
}
