/*
 * Converts each I420 frame to ARGB pixels on the calling thread and keeps the result in a bitmap,
 * which onDraw scales to the view's bounds. The bitmap and pixel array are reused while the frame
 * size stays the same, and replaced when it changes.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the last I420 frame given to refresh, stretched over the view.
 */
public class YuvSurface extends View {
    private Bitmap m_bitmap;
    private int[] m_arrayColor;

    public YuvSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh(byte[] arrayYuv, int s32Width, int s32Height) {
        if (m_bitmap == null || m_bitmap.getWidth() != s32Width || m_bitmap.getHeight() != s32Height) {
            m_bitmap = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);
            m_arrayColor = new int[s32Width * s32Height];
        }
        int s32U = s32Width * s32Height;
        int s32V = s32U * 5 / 4;
        for (int y = 0; y < s32Height; y++) {
            for (int x = 0; x < s32Width; x++) {
                // One U sample and one V sample serve each 2x2 block. For example, in a 640-wide
                // frame, pixel (5, 3) reads chroma index 1*320+2 = 322.
                int s32Chroma = (y / 2) * (s32Width / 2) + x / 2;
                int s32Y = arrayYuv[y * s32Width + x] & 0xff;
                int u = (arrayYuv[s32U + s32Chroma] & 0xff) - 128;
                int v = (arrayYuv[s32V + s32Chroma] & 0xff) - 128;
                // This uses BT.601 full-range coefficients with chroma centred on 128; clamp
                // rounds each channel and limits it to 0..255.
                m_arrayColor[y * s32Width + x] = Color.rgb(clamp(s32Y + 1.402f * v),
                        clamp(s32Y - 0.344f * u - 0.714f * v), clamp(s32Y + 1.772f * u));
            }
        }
        m_bitmap.setPixels(m_arrayColor, 0, s32Width, 0, 0, s32Width, s32Height);
        invalidate();
    }

    private static int clamp(float fValue) {
        return Math.max(0, Math.min(255, Math.round(fValue)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bitmap != null) {
            canvas.drawBitmap(m_bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
