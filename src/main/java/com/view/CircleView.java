package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.smartdefense.R;

/**
 * A round mark with its label inside, filled when its state is 1 (selected) and pale otherwise.
 * The marks of one row share its width equally.
 */
public class CircleView extends View {
    protected Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String m_strText = "";

    public CircleView(Context context) {
        this(context, 40);
    }

    protected CircleView(Context context, int s32HeightDp) {
        super(context);
        m_paint.setTextAlign(Paint.Align.CENTER);
        setLayoutParams(new LinearLayout.LayoutParams(0, (int) (s32HeightDp * getResources().getDisplayMetrics().density), 1));
    }

    /**
     * s32State 1 shows the mark selected; s32Count is how many marks share the row.
     */
    public void init(String strText, int s32State, int s32Count) {
        m_strText = strText;
        setSelected(s32State == 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fRadius = drawCircle(canvas, getHeight());
        drawLabel(canvas, getHeight() / 2f, fRadius * 1.8f, isSelected() ? Color.WHITE : getResources().getColor(R.color.circle_text));
    }

    /**
     * Draws the circle centred in the top s32Height pixels and returns its radius.
     */
    protected float drawCircle(Canvas canvas, int s32Height) {
        float fRadius = Math.min(getWidth(), s32Height) * 0.45f;
        m_paint.setColor(getResources().getColor(isSelected() ? R.color.title_bar : R.color.circle_off));
        canvas.drawCircle(getWidth() / 2f, s32Height / 2f, fRadius, m_paint);
        return fRadius;
    }

    protected void drawLabel(Canvas canvas, float fCenterY, float fMaxWidth, int s32Color) {
        m_paint.setColor(s32Color);
        m_paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        float fWidth = m_paint.measureText(m_strText);
        if (fWidth > fMaxWidth) {
            m_paint.setTextSize(m_paint.getTextSize() * fMaxWidth / fWidth);
        }
        canvas.drawText(m_strText, getWidth() / 2f, fCenterY - (m_paint.descent() + m_paint.ascent()) / 2, m_paint);
    }
}
