package com.activity.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smartdefense.R;

/**
 * The channels of a multi-way switch, one on/off icon each (bit i of the status is channel i).
 * With control enabled a tap on a channel is reported to the listener; without it the icons take
 * no touch and the view's own click listener gets it.
 */
public class SwitchView extends LinearLayout {
    private int m_s32Count;
    private int m_s32Status;
    private boolean m_bCtrlEnable;
    private OnSwitchListener m_listener;

    public interface OnSwitchListener {
        void onSwitch(int index);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int s32Count, int s32Status) {
        m_s32Count = s32Count;
        m_s32Status = s32Status;
        removeAllViews();
        for (int i = 0; i < s32Count; i++) {
            final int s32Index = i;
            ImageView ivSwitch = new ImageView(getContext());
            ivSwitch.setImageResource(((s32Status >> i) & 1) == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            ivSwitch.setPadding(8, 8, 8, 8);
            if (m_bCtrlEnable) {
                ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_listener != null) {
                            m_listener.onSwitch(s32Index);
                        }
                    }
                });
            }
            addView(ivSwitch);
        }
    }

    public int getCount() {
        return m_s32Count;
    }

    public int getStatus() {
        return m_s32Status;
    }

    public void setCtrlEnable(boolean bEnable) {
        m_bCtrlEnable = bEnable;
        setData(m_s32Count, m_s32Status);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        m_listener = listener;
    }
}
