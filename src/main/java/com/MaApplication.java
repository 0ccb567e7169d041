/*
 * Keeps app-wide state in static fields that any screen can read or change without holding a
 * reference to another screen. The context, the controlled device and the flags are plain statics:
 * they live only as long as the process and start empty, false or zero, except the alarm-dialog
 * flag. The account and the user terminal are read from and written to SharedPreferencesUtil on
 * each call instead. One screen sets a flag and a later screen reads it: for example,
 * MaAddDeviceActivity sets the area-list flag and MaMainActivity clears it on resume.
 */
package com;

import android.app.Application;
import android.content.Context;

import com.util.SharedPreferencesUtil;

/**
 * The application: its context, the account, the device being controlled and the flags that one
 * screen sets for the next.
 */
public class MaApplication extends Application {
    /**
     * Null until onCreate runs, so getContext returns null if called before the application object
     * is created.
     */
    private static Context s_context;
    private static String s_strCtrlDevId;
    private static boolean s_bIsUpdateAreaDevList;
    private static boolean s_bIsShowUpdateDialog;
    /**
     * Starts true, so alarm dialogs show until something turns them off.
     */
    private static boolean s_bIsShowAlarmDialog = true;
    private static long s_s64AddDevType;
    private static int s_s32AddDevFeaturesType;
    private static boolean s_bIsUpdateShareAccount;
    private static String s_strShareAccount;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is stored rather than an activity, so holding it statically
        // keeps no screen alive.
        s_context = getApplicationContext();
    }

    public static Context getContext() {
        return s_context;
    }

    public static String getAccount() {
        // Read from preferences on each call, so it survives a process restart, unlike the static
        // fields.
        return SharedPreferencesUtil.getAccount();
    }

    public static String getCtrlDevId() {
        return s_strCtrlDevId;
    }

    public static void setCtrlDevId(String strDevId) {
        s_strCtrlDevId = strDevId;
    }

    public static boolean isUpdateAreaDevList() {
        return s_bIsUpdateAreaDevList;
    }

    /**
     * Set to true by the add-device screen on success; MaMainActivity's onResume resets it to
     * false and reloads the list.
     */
    public static void setIsUpdateAreaDevList(boolean bIsUpdate) {
        s_bIsUpdateAreaDevList = bIsUpdate;
    }

    /** True when the user asked for the update check: it shows its dialogs and tips. */
    public static boolean isShowUpdateDialog() {
        return s_bIsShowUpdateDialog;
    }

    public static void setIsShowUpdateDialog(boolean bIsShow) {
        s_bIsShowUpdateDialog = bIsShow;
    }

    public static void setAddDevType(long s64DevType) {
        s_s64AddDevType = s64DevType;
    }

    public static void setAddDevFeaturesType(int s32FeaturesType) {
        s_s32AddDevFeaturesType = s32FeaturesType;
    }

    public static void setIsUpdateShareAccount(boolean bIsUpdate) {
        s_bIsUpdateShareAccount = bIsUpdate;
    }

    public static void setShareAccount(String strAccount) {
        s_strShareAccount = strAccount;
    }

    /** The end user a device was last assigned to. */
    public static String getUserTermina() {
        return SharedPreferencesUtil.getUserTermina();
    }

    public static void setUserTermina(String strUserId) {
        // Written through to preferences, so getUserTermina returns it after a restart.
        SharedPreferencesUtil.saveUserTermina(strUserId);
    }

    public static boolean isShowAlarmDialog() {
        return s_bIsShowAlarmDialog;
    }

    public static void setIsShowAlarmDialog(boolean bIsShow) {
        s_bIsShowAlarmDialog = bIsShow;
    }
}
