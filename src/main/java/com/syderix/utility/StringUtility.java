package com.syderix.utility;

public class StringUtility {
    /**
     * Prefix of the library's log tags.
     */
    public static final String TAG = "DeviceAPI_";
}
