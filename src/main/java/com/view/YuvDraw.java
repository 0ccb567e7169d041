/*
 * Renders a string with Android text drawing into a temporary bitmap, then copies its opaque
 * pixels into an I420 frame as white luma with neutral chroma.
 */
package com.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Writes text in white into an I420 frame.
 */
public class YuvDraw {
    private static final float TEXT_SIZE = 12f;

    /** Draws the text with its top left at (x, y), s32Scale times the base size, clipped to the frame. */
    public static void yuv420DrawString(byte[] arrayYuv, String strText, int s32X, int s32Y, int s32Scale,
                                        int s32Width, int s32Height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TEXT_SIZE * s32Scale);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The width and height are cut to what fits to the right of and below (x, y). If nothing
        // fits, for example when x is at or past the frame width, the method returns without
        // drawing.
        int s32TextWidth = Math.min((int) Math.ceil(paint.measureText(strText)), s32Width - s32X);
        int s32TextHeight = Math.min(metrics.descent - metrics.ascent, s32Height - s32Y);
        if (s32TextWidth <= 0 || s32TextHeight <= 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(s32TextWidth, s32TextHeight, Bitmap.Config.ARGB_8888);
        // Putting the baseline at -ascent places the top of the tallest glyph on the bitmap's
        // first row.
        new Canvas(bitmap).drawText(strText, 0, -metrics.ascent, paint);
        int[] arrayPixel = new int[s32TextWidth * s32TextHeight];
        bitmap.getPixels(arrayPixel, 0, s32TextWidth, 0, 0, s32TextWidth, s32TextHeight);
        bitmap.recycle();

        // The U plane starts after the width*height luma bytes, and the V plane starts a quarter
        // of that later. For example, a 640x480 frame gives offsets 307200 and 384000.
        int s32U = s32Width * s32Height;
        int s32V = s32U * 5 / 4;
        for (int j = 0; j < s32TextHeight; j++) {
            for (int i = 0; i < s32TextWidth; i++) {
                // Pixels at least half opaque count as text. Luma 235 is video-range white, and
                // 128 in both chroma planes removes colour. Since each chroma sample covers a 2x2
                // block, pixels next to the text lose their colour too.
                if (Color.alpha(arrayPixel[j * s32TextWidth + i]) >= 128) {
                    int x = s32X + i;
                    int y = s32Y + j;
                    int s32Chroma = (y / 2) * (s32Width / 2) + x / 2;
                    arrayYuv[y * s32Width + x] = (byte) 235;
                    arrayYuv[s32U + s32Chroma] = (byte) 128;
                    arrayYuv[s32V + s32Chroma] = (byte) 128;
                }
            }
        }
    }
}
