/*
 * The constructor finds the two pickers by id and keeps a start hour and minute, which the setters
 * may change. initHourMinute must run to apply the ranges, the two-digit labels and those values.
 * The get methods read the wheels themselves, not the stored numbers.
 */
package com.util;

import android.view.View;
import android.widget.NumberPicker;

import com.smartdefense.R;

/**
 * The hour and minute wheels (NumberPickers hour and mins, layout wheel_hour_minute) of a view.
 */
public class WheelUtil {
    private NumberPicker m_npHour;
    private NumberPicker m_npMin;
    private int m_s32Hour;
    private int m_s32Min;

    public WheelUtil(View view) {
        this(view, 0, 0);
    }

    public WheelUtil(View view, int s32Hour, int s32Min) {
        m_npHour = (NumberPicker) view.findViewById(R.id.hour);
        m_npMin = (NumberPicker) view.findViewById(R.id.mins);
        // These values are only stored; the wheels keep their own values until initHourMinute
        // runs.
        m_s32Hour = s32Hour;
        m_s32Min = s32Min;
    }

    public void setCurrentHour(int s32Hour) {
        m_s32Hour = s32Hour;
    }

    public void setCurrentMinute(int s32Min) {
        m_s32Min = s32Min;
    }

    /**
     * Gives the wheels their ranges (00-23, 00-59) and turns them to the current hour and minute.
     */
    public void initHourMinute() {
        initWheel(m_npHour, 23, m_s32Hour);
        initWheel(m_npMin, 59, m_s32Min);
    }

    private static void initWheel(NumberPicker np, int s32Max, int s32Value) {
        // The range is set before setValue because a value outside the current range is clamped or
        // wrapped into it, and a new NumberPicker's range is 0 to 0.
        np.setMinValue(0);
        np.setMaxValue(s32Max);
        np.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // %02d pads single digits, so 7 shows as 07.
                return String.format("%02d", value);
            }
        });
        np.setValue(s32Value);
    }

    public int gethours() {
        return m_npHour.getValue();
    }

    public int getmins() {
        return m_npMin.getValue();
    }
}
