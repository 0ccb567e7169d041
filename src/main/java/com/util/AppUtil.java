package com.util;

public class AppUtil {

    /** This install's identity, made once and kept in the settings. */
    public static String getDeviceUuid() {
        return SharedPreferencesUtil.getDeviceUuid();
    }
}
