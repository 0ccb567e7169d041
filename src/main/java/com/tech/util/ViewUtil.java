/*
 * Looks up a view by id and attaches a click listener, converts dp to pixels and reads the screen
 * width, each from the application context's display metrics.
 */
package com.tech.util;

import android.app.Activity;
import android.view.View;

import com.MaApplication;

public class ViewUtil {

    public static View setViewListener(Activity activity, int s32Id, View.OnClickListener listener) {
        View view = activity.findViewById(s32Id);
        view.setOnClickListener(listener);
        return view;
    }

    public static int dp2px(int s32Dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (s32Dp * MaApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth() {
        return MaApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
