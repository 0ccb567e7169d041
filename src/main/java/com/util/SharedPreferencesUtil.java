/*
 * Every getter reads its key from the file on each call and returns a default when the key was
 * never saved. Some defaults come from resources, others are fixed at 0 or the empty string. Every
 * save goes through apply(), which changes the in-memory values at once and writes the file in the
 * background, so a read right after a save already sees the new value. The class holds no state
 * beyond the key names.
 */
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
    private static final String UPDATE_SERVER = "update_server";
    private static final String VIVO_PUSH_TOKEN = "vivo_push_token";
    private static final String XIAOMI_PUSH_TOKEN = "xiaomi_push_token";
    private static final String USER_TYPE = "user_type";
    private static final String USER_TERMINA = "user_termina";
    private static final String SOUND_TYPE = "sound_type";
    private static final String POPUP_TYPE = "popup_type";
    private static final String USER_DB_ID = "user_db_id";
    private static final String SCENE_BG = "scene_bg_";

    private static SharedPreferences getPreferences() {
        // The framework hands back the same cached instance for the same name, so fetching it on
        // each access is cheap and always reflects the latest apply().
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
        // Host and port are written in one edit, so the two are stored together.
        getPreferences().edit().putString(PLATFORM_HOST, strHost).putInt(PLATFORM_PORT, s32Port).apply();
    }

    public static String getAccount() {
        return getPreferences().getString(ACCOUNT, MaApplication.getContext().getString(R.string.default_account));
    }

    public static String getDeviceUuid() {
        // On the first call the key is absent, so a random UUID is made and saved. Later calls
        // return that same value for as long as the file is kept.
        String strUuid = getPreferences().getString(DEVICE_UUID, null);
        if (strUuid == null) {
            strUuid = java.util.UUID.randomUUID().toString();
            getPreferences().edit().putString(DEVICE_UUID, strUuid).apply();
        }
        return strUuid;
    }

    /** The update server's base address, e.g. http://localhost:18601. */
    public static String getUpdateServer() {
        return getPreferences().getString(UPDATE_SERVER, MaApplication.getContext().getString(R.string.default_update_server));
    }

    public static void saveVivoPushToken(String strToken) {
        getPreferences().edit().putString(VIVO_PUSH_TOKEN, strToken).apply();
    }

    public static void saveXiaomiPushToken(String strToken) {
        getPreferences().edit().putString(XIAOMI_PUSH_TOKEN, strToken).apply();
    }

    /** How an alarm sounds: 0 alarm sound, 1 none, 2 tip tone. */
    public static int getSoundType() {
        // 0 when never saved, which is the first choice of the three.
        return getPreferences().getInt(SOUND_TYPE, 0);
    }

    public static void saveSoundType(int s32Type) {
        getPreferences().edit().putInt(SOUND_TYPE, s32Type).apply();
    }

    /** How an alarm shows: 0 alarm pop-up, 1 none, 2 tip. */
    public static int getPopupType() {
        return getPreferences().getInt(POPUP_TYPE, 0);
    }

    public static void savePopupType(int s32Type) {
        getPreferences().edit().putInt(POPUP_TYPE, s32Type).apply();
    }

    public static int getUserType() {
        return getPreferences().getInt(USER_TYPE, 0);
    }

    public static String getUserTermina() {
        // Empty string when no user id has been saved.
        return getPreferences().getString(USER_TERMINA, "");
    }

    public static void saveUserTermina(String strUserId) {
        getPreferences().edit().putString(USER_TERMINA, strUserId).apply();
    }

    /** The user's number in the platform's database; 0 until one is kept. */
    public static int getUserDbId() {
        return getPreferences().getInt(USER_DB_ID, 0);
    }

    /**
     * Keeps the background number of a scene, keyed by its name followed by its number.
     */
    public static void saveStSceneBg(String strKey, int s32Bg) {
        // The prefix is joined to the given key, so the key "Hall2" is stored as "scene_bg_Hall2".
        getPreferences().edit().putInt(SCENE_BG + strKey, s32Bg).apply();
    }
}
