package com.tech.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.MaApplication;

/**
 * Short toasts from any thread: the toast is always shown on the main thread.
 */
public class ToastUtil {
    private static final Handler s_handler = new Handler(Looper.getMainLooper());

    public static void showTips(int s32ResId) {
        showTips(MaApplication.getContext().getString(s32ResId));
    }

    public static void showTips(final String strText) {
        s_handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MaApplication.getContext(), strText, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
