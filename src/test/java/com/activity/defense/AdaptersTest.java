/*
 * Robolectric tests that build rows from three adapters into a bare FrameLayout parent and check
 * the texts shown, the switch images and the listener reports. The enable adapter's test also
 * checks that a toggled state survives rebuilding a row.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MaApplication;
import com.adapter.AdapterAlarmInfo;
import com.adapter.AdapterEnable;
import com.adapter.AdapterLogJson;
import com.bean.LoggingBean;
import com.smartdefense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final FrameLayout m_parent = new FrameLayout(MaApplication.getContext());

    /**
     * Reads the text of the TextView with the given id inside a row.
     */
    private static String text(View row, int s32Id) {
        return ((TextView) row.findViewById(s32Id)).getText().toString();
    }

    @Test
    public void enableRowsToggleAndReportThroughTheListener() {
        AdapterEnable adapter = new AdapterEnable(MaApplication.getContext(), new ArrayList<>(Arrays.asList(true, false, true)));
        ArrayList<String> reports = new ArrayList<>();
        adapter.setCallBackListener((s32What, s32Arg, strValue) -> reports.add(s32What + "," + s32Arg + "," + strValue));
        View row0 = adapter.getView(0, null, m_parent);
        View row1 = adapter.getView(1, null, m_parent);
        // Row 1 holds false, so it shows the SMS label with the off switch image.
        assertEquals("SMS", text(row1, R.id.tv_alarm_type));
        View ivSwitch = row1.findViewById(R.id.ib_switch_enable);
        assertEquals(R.drawable.switch_off, shadowOf(ivSwitch.getBackground()).getCreatedFromResId());
        // Both the switch button and the whole row layout toggle an entry. Each report reads row
        // position, 0 and the new state, so row 1 turning on gives "1,0,true" and row 0 turning
        // off gives "0,0,false".
        ivSwitch.performClick();
        row0.findViewById(R.id.ly_alarm_enable).performClick();
        assertEquals(Arrays.asList("1,0,true", "0,0,false"), reports);
        assertEquals(R.drawable.switch_on, shadowOf(ivSwitch.getBackground()).getCreatedFromResId());
        // The rebuilt row shows switch_on, which proves the toggle is stored in the adapter's list
        // and not only in the old view. Clicking the row again then reports the state turning back
        // off.
        View row1Again = adapter.getView(1, null, m_parent); // scrolled away and back
        assertEquals(R.drawable.switch_on, shadowOf(row1Again.findViewById(R.id.ib_switch_enable).getBackground()).getCreatedFromResId());
        row1Again.findViewById(R.id.ly_alarm_enable).performClick();
        assertEquals("1,0,false", reports.get(2));
    }

    @Test
    public void alarmInfoRowsShowTheNames() {
        AdapterAlarmInfo adapter = new AdapterAlarmInfo(MaApplication.getContext(), new ArrayList<>(Arrays.asList("Fire", "Gas")));
        // The count follows the list given, one row per name.
        assertEquals(2, adapter.getCount());
        assertEquals("Gas", text(adapter.getView(1, null, m_parent), R.id.tv_alarm_name));
    }

    @Test
    public void logRowsShowEachEntryAndNoListHasNoRows() {
        AdapterLogJson adapter = new AdapterLogJson(MaApplication.getContext(),
                Arrays.asList(new LoggingBean(7, "2024-05-01 08:00", "Zone 3", "Door open")));
        View row = adapter.getView(0, null, m_parent);
        assertEquals("7", text(row, R.id.tv_num));
        assertEquals("2024-05-01 08:00", text(row, R.id.tv_time));
        assertEquals("Zone 3", text(row, R.id.tv_zone));
        assertEquals("Door open", text(row, R.id.tv_content));
        // A null list gives zero rows rather than an exception.
        assertEquals(0, new AdapterLogJson(MaApplication.getContext(), null).getCount());
    }
}
