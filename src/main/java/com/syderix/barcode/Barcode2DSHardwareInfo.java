package com.syderix.barcode;

import android.os.SystemProperties;

public class Barcode2DSHardwareInfo {

    /**
     * The hardware platform from the system properties ("ro.hardware", else "ro.board.platform"),
     * lower-case; empty when neither is set, never null.
     */
    public static String getPlatform() {
        String platform = SystemProperties.get("ro.hardware", "");
        if (platform.isEmpty()) {
            platform = SystemProperties.get("ro.board.platform", "");
        }
        return platform.toLowerCase();
    }
}
