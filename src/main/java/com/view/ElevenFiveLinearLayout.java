package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height is 5/11 of its width (the scene background card).
 */
public class ElevenFiveLinearLayout extends LinearLayout {

    public ElevenFiveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 5 / 11, MeasureSpec.EXACTLY));
    }
}
