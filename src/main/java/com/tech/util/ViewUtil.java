package com.tech.util;

import android.app.Activity;
import android.view.View;

public class ViewUtil {

    public static View setViewListener(Activity activity, int s32Id, View.OnClickListener listener) {
        View view = activity.findViewById(s32Id);
        view.setOnClickListener(listener);
        return view;
    }

    public static int getWindowWidth() {
        return com.MaApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
