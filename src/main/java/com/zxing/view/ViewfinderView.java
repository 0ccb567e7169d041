/*
 * Draws a translucent black mask around a centred square, sized to five-eighths of the shorter
 * side, then a green outline of that square. drawViewfinder only requests a redraw.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview: dims it outside a centred square and outlines the square to aim with.
 */
public class ViewfinderView extends View {
    private final Paint m_paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int s32Width = getWidth();
        int s32Height = getHeight();
        // For example, a 480x800 view gives a side of 300, left 90 and top 250.
        int s32Side = Math.min(s32Width, s32Height) * 5 / 8;
        int s32Left = (s32Width - s32Side) / 2;
        int s32Top = (s32Height - s32Side) / 2;
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(0x60000000);
        // Four rectangles (the top band, the left and right strips, and the bottom band) cover
        // everything outside the square without overlapping, so the mask's darkness is even.
        canvas.drawRect(0, 0, s32Width, s32Top, m_paint);
        canvas.drawRect(0, s32Top, s32Left, s32Top + s32Side, m_paint);
        canvas.drawRect(s32Left + s32Side, s32Top, s32Width, s32Top + s32Side, m_paint);
        canvas.drawRect(0, s32Top + s32Side, s32Width, s32Height, m_paint);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(4);
        m_paint.setColor(Color.GREEN);
        canvas.drawRect(s32Left, s32Top, s32Left + s32Side, s32Top + s32Side, m_paint);
    }
}
