/*
 * Sends debug and error text to the Android log under one fixed tag.
 */
package com.tech.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SmartDefense";

    public static void d(String strMsg) {
        // String.valueOf makes a null message log as the text null.
        Log.d(TAG, String.valueOf(strMsg));
    }

    public static void e(String strMsg) {
        Log.e(TAG, String.valueOf(strMsg));
    }
}
