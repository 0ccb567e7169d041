package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.MaApplication;
import com.smartdefense.R;

/**
 * The app's settings, kept in one SharedPreferences file. Defaults come from res/values/settings.xml.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "smartdefense";
    private static final String PLATFORM_HOST = "platform_host";
    private static final String PLATFORM_PORT = "platform_port";
    private static final String ACCOUNT = "account";
    private static final String DEVICE_UUID = "device_uuid";

    private static SharedPreferences getPreferences() {
        return MaApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getPlatformHost() {
        return getPreferences().getString(PLATFORM_HOST,
                MaApplication.getContext().getString(R.string.default_platform_host));
    }

    public static int getPlatformPort() {
        return getPreferences().getInt(PLATFORM_PORT,
                MaApplication.getContext().getResources().getInteger(R.integer.default_platform_port));
    }

    public static void savePlatform(String strHost, int s32Port) {
        getPreferences().edit().putString(PLATFORM_HOST, strHost).putInt(PLATFORM_PORT, s32Port).apply();
    }

    public static String getAccount() {
        return getPreferences().getString(ACCOUNT, MaApplication.getContext().getString(R.string.default_account));
    }

    public static String getDeviceUuid() {
        String strUuid = getPreferences().getString(DEVICE_UUID, null);
        if (strUuid == null) {
            strUuid = java.util.UUID.randomUUID().toString();
            getPreferences().edit().putString(DEVICE_UUID, strUuid).apply();
        }
        return strUuid;
    }

    /**
     * Keeps the background number of a scene, keyed by its name followed by its number.
     */
    public static void saveStSceneBg(String strKey, int s32Bg) {
        getPreferences().edit().putInt("scene_bg_" + strKey, s32Bg).apply();
    }
}
