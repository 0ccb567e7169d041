package com;

import android.app.Application;
import android.content.Context;

import com.util.SharedPreferencesUtil;

/**
 * The application: its context, the account, the device being controlled and the flags that one
 * screen sets for the next.
 */
public class MaApplication extends Application {
    private static Context s_context;
    private static String s_strCtrlDevId;
    private static boolean s_bIsUpdateAreaDevList;

    @Override
    public void onCreate() {
        super.onCreate();
        s_context = getApplicationContext();
    }

    public static Context getContext() {
        return s_context;
    }

    public static String getAccount() {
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

    public static void setIsUpdateAreaDevList(boolean bIsUpdate) {
        s_bIsUpdateAreaDevList = bIsUpdate;
    }

    private static boolean s_bIsShowAlarmDialog = true;

    public static boolean isShowAlarmDialog() {
        return s_bIsShowAlarmDialog;
    }

    public static void setIsShowAlarmDialog(boolean bIsShow) {
        s_bIsShowAlarmDialog = bIsShow;
    }
}
