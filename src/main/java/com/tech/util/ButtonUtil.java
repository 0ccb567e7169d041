/*
 * Finds a Button by id in an activity or inside a view, attaches the click listener and returns
 * the button for further setup.
 */
package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public class ButtonUtil {

    public static Button setButtonListener(Activity activity, int s32Id, View.OnClickListener listener) {
        // The id must name a Button in the current layout; any other view type fails the cast.
        Button button = (Button) activity.findViewById(s32Id);
        button.setOnClickListener(listener);
        return button;
    }

    public static Button setButtonListener(View view, int s32Id, View.OnClickListener listener) {
        Button button = (Button) view.findViewById(s32Id);
        button.setOnClickListener(listener);
        return button;
    }
}
