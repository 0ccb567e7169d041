/*
 * Schedules activity.finish on the main looper five minutes ahead and starts counting on
 * construction. Each onActivity call cancels the pending finish and restarts the full delay, and
 * shutdown cancels it.
 */
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan.
 */
public class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_finish;

    public InactivityTimer(final Activity activity) {
        m_finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        // Removing the callback first keeps at most one finish pending.
        m_handler.removeCallbacks(m_finish);
        m_handler.postDelayed(m_finish, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        m_handler.removeCallbacks(m_finish);
    }
}
