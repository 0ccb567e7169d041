/*
 * Draws a circle mark with its label in the bottom third of a 64 dp tall cell. Each tap goes to
 * the listener, if one is set, with event code 0, the view's position among its parent's children
 * and the current label.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.smartdefense.R;
import com.tech.custom.CallBackListener;

/**
 * A CircleView with its label under the circle. A tap reports the view's index among its
 * siblings and its label through the CallBackListener.
 */
public class CircleAndTextView extends CircleView {
    private CallBackListener m_callBackListener;

    public CircleAndTextView(Context context) {
        super(context, 64);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_callBackListener != null) {
                    // The parent must be a ViewGroup when the tap arrives, because the cast to
                    // ViewGroup happens on every click.
                    m_callBackListener.onVideoCallBack(0, ((ViewGroup) getParent()).indexOfChild(v), m_strText);
                }
            }
        });
    }

    public void setCallBackListener(CallBackListener listener) {
        m_callBackListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a height of 192 px gives a 64 px text band: the circle fits the top 128 px,
        // and the label is centred at y 160 and shrunk to fit 90% of the width.
        int s32TextHeight = getHeight() / 3;
        drawCircle(canvas, getHeight() - s32TextHeight);
        drawLabel(canvas, getHeight() - s32TextHeight / 2f, getWidth() * 0.9f, getResources().getColor(R.color.circle_text));
    }
}
