package com.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.MaApplication;

public class AppUtil {

    /** This install's identity, made once and kept in the settings. */
    public static String getDeviceUuid() {
        return SharedPreferencesUtil.getDeviceUuid();
    }

    /** The installed version code, 0 when it can't be read. */
    public static int getVersionCode() {
        Context context = MaApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Xiaomi's push service runs on Xiaomi phones only. */
    public static boolean isUseXiaomiPush() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
