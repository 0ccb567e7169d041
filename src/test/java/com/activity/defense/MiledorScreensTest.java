/*
 * Exercises the com.miledor settings screens. start() opens a screen as its caller would, with
 * TITLE, POSITION 4 and a HashMap of key to "descriptor|value" strings as HM_DATA. Row taps open
 * SettingEditParaActivity or a time dialog, driven through the AlarmPanelTestBase helpers. Edits
 * are read back from the screen's private map by reflection, and from the HM_DATA it returns on
 * closing. The menu tests check which screen each row starts, and the shell tests check the state
 * each screen opens in.
 */
package com.activity.defense;

import static com.activity.defense.AlarmPanelTestBase.edit;
import static com.activity.defense.AlarmPanelTestBase.rowText;
import static com.activity.defense.AlarmPanelTestBase.runChild;
import static com.activity.defense.AlarmPanelTestBase.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.MaApplication;
import com.activity.panel.SettingEditParaActivity;
import com.miledor.SettingSingleSensorExActivity;
import com.miledor.SettingSingleSwitchEditActivity;
import com.miledor.SettingSingleZoneAreaActivity;
import com.miledor.SettingSingleZoneGroupActivity;
import com.miledor.SettingSystemActivity;
import com.miledor.SettingTimeDefenseActivity;
import com.miledor.SettingZoneActivity;
import com.miledor.SettingZoneAreaActivity;
import com.miledor.SettingZoneGroupActivity;
import com.smartdefense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The com.miledor settings screens: menus, the in-memory editors of HM_DATA, and the shells. */
@RunWith(RobolectricTestRunner.class)
public class MiledorScreensTest {

    /** Starts the screen as its caller would: TITLE, POSITION 4, HM_DATA of key/value pairs, and the extras given. */
    private static <T extends Activity> T start(Class<T> cls, Intent extras, String... keyValues) {
        // keyValues alternate key and value, so "Name", "STR,16|Door" becomes one entry; an odd
        // count throws on the missing value.
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        Intent intent = extras.setClass(MaApplication.getContext(), cls).putExtra("TITLE", "Sensor 5").putExtra("POSITION", 4);
        // With no pairs HM_DATA is left out entirely, which editorsWithoutAMapCloseAtOnce relies
        // on.
        return Robolectric.buildActivity(cls, keyValues.length > 0 ? intent.putExtra("HM_DATA", map) : intent).setup().get();
    }

    private static Map<String, String> map(Activity activity, String strField) {
        // Reads the screen's private field by name, so renaming m_hmLabel or m_mapLabel in a
        // screen breaks these reads when the test runs, not when it compiles.
        return ReflectionHelpers.getField(activity, strField);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_setting_system);
    }

    /** The map the screen handed back with RESULT_OK and POSITION 4 as it closed. */
    private static Map<String, String> returned(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // -1 is the default for a missing extra, so the screen must send back the 4 that start()
        // gave it.
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("POSITION", -1));
        assertTrue(activity.isFinishing());
        // An unchecked cast of the serializable extra the screen put back into its result Intent.
        return (Map<String, String>) shadowOf(activity).getResultIntent().getSerializableExtra("HM_DATA");
    }

    /** Taps the row and picks entry s32Pick in the pick list it opens. */
    private static void pick(Activity activity, int s32Row, int s32Pick) {
        tapRow(list(activity), s32Row);
        // The pick list is sent a click at position s32Pick with the same id and no view.
        runChild(activity, SettingEditParaActivity.class, e -> ((ListView) e.findViewById(R.id.lv_para)).performItemClick(null, s32Pick, s32Pick));
    }

    @Test
    public void zoneMenuOpensTheAreaAndGroupScreens() {
        SettingZoneActivity activity = Robolectric.buildActivity(SettingZoneActivity.class).setup().get();
        assertEquals("Zone settings", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        tapRow(list(activity), 0);
        // getNextStartedActivity returns the oldest start not yet read, so each check sees the
        // start made by the tap just before it.
        assertEquals(SettingZoneAreaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapRow(list(activity), 1);
        assertEquals(SettingZoneGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sensorRowsAreEditedThroughTheValueEditorAndSaved() {
        SettingSingleSensorExActivity activity = start(SettingSingleSensorExActivity.class, new Intent(),
                "Name", "STR,16|Door", "Type", "S32,0,255|1", "Voice", "S32,0,255|0", "Err", "S32,0,0|0");
        ListView lv = list(activity);
        // The four entries give three rows.
        assertEquals(3, lv.getCount());
        // Type value 1 is shown by its name, "Motion (PIR)"; picking entry 3 below shows "Gas" and
        // stores "S32,0,255|3".
        assertEquals("Motion (PIR)", rowText(lv, 1, R.id.tv_content));
        tapRow(lv, 0);
        // The editor returns only the new text; the screen keeps the STR,16 part before the bar,
        // giving "STR,16|Back door".
        SettingEditParaActivity editor = runChild(activity, SettingEditParaActivity.class, e -> edit(e, "Back door"));
        assertEquals("Name", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        pick(activity, 1, 3);
        assertEquals("Back door", rowText(lv, 0, R.id.tv_content));
        assertEquals("Gas", rowText(lv, 1, R.id.tv_content));
        Map<String, String> map = map(activity, "m_hmLabel");
        assertEquals("STR,16|Back door", map.get("Name"));
        assertEquals("S32,0,255|3", map.get("Type"));
        // Save drops Err and adds Pos, whose value is the POSITION extra, 4, in the same S32,0,255
        // form as Type.
        activity.findViewById(R.id.btn_right).performClick();
        assertFalse(map.containsKey("Err"));
        assertEquals("S32,0,255|4", map.get("Pos"));
        assertEquals("STR,16|Back door", returned(activity).get("Name"));
    }

    @Test
    public void switchTimesComeFromTheDialogAndBackReturnsTheMap() {
        SettingSingleSwitchEditActivity activity = start(SettingSingleSwitchEditActivity.class, new Intent(),
                "Name", "STR,16|Lamp", "TimeOn", "HMA,5|06:30", "TimeOff", "HMA,5|22:00", "Status", "BOL|T");
        ListView lv = list(activity);
        // These four entries show as five rows, and row 4 is titled Status.
        assertEquals(5, lv.getCount());
        assertEquals("Status", rowText(lv, 4, R.id.tv_title));
        tapRow(lv, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("On time", ((TextView) dialog.findViewById(R.id.tv_channel)).getText().toString());
        ((NumberPicker) dialog.findViewById(R.id.hour)).setValue(7);
        ((NumberPicker) dialog.findViewById(R.id.mins)).setValue(5);
        // Hour 7 and minute 5 are written back zero-padded as "07:05", and the stored value keeps
        // its HMA,5 part.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("07:05", rowText(lv, 1, R.id.tv_content));
        tapRow(lv, 0);
        runChild(activity, SettingEditParaActivity.class, e -> edit(e, "Hall lamp"));
        // Back hands the map back in the same way as Save, with RESULT_OK and both edits in it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Map<String, String> map = returned(activity);
        assertEquals("HMA,5|07:05", map.get("TimeOn"));
        assertEquals("STR,16|Hall lamp", map.get("Name"));
    }

    @Test
    public void shellsOpenInTheStateTheirCodeSets() {
        SettingSystemActivity system = Robolectric.buildActivity(SettingSystemActivity.class).setup().get();
        assertEquals("System settings", ((TextView) system.findViewById(R.id.tv_title)).getText().toString());
        // The system shell hides the save button, shows iv_more and has no rows.
        assertEquals(View.INVISIBLE, system.findViewById(R.id.btn_right).getVisibility());
        assertEquals(View.VISIBLE, system.findViewById(R.id.iv_more).getVisibility());
        assertEquals(0, list(system).getCount());
        SettingZoneAreaActivity area = Robolectric.buildActivity(SettingZoneAreaActivity.class).setup().get();
        assertEquals("Zone settings", area.getTitle().toString());
        // These two layouts have no lv_setting_system, so findViewById gives null.
        assertNull(list(area));
        assertNull(list(Robolectric.buildActivity(SettingZoneGroupActivity.class).setup().get()));
        assertEquals(0, list(Robolectric.buildActivity(SettingTimeDefenseActivity.class).setup().get()).getCount());
    }

    /** Zone rows: Bell is left out, the types come from the caller, Save hands the edited map back. */
    @Test
    public void zoneAreaRowsUseTheCallersSelectorsAndSaveReturnsTheMap() {
        // The names shown for a selector come from the caller, through ZONE_TYPES and ALARM_TYPES.
        Intent extras = new Intent().putExtra("ZONE_TYPES", new String[]{"Delay", "Instant"}).putExtra("ALARM_TYPES", new String[]{"Mute"});
        SettingSingleZoneAreaActivity activity = start(SettingSingleZoneAreaActivity.class, extras,
                "Name", "STR,16|Hall", "Type", "S32,0,255|5", "Bell", "BOL|T");
        ListView lv = list(activity);
        // Three entries give two rows, because Bell is left out.
        assertEquals(2, lv.getCount());
        assertEquals("5", rowText(lv, 1, R.id.tv_content)); // an index past the names shows as it is
        pick(activity, 1, 1);
        assertEquals("Instant", rowText(lv, 1, R.id.tv_content));
        // Picking position 1 stores the index, not the name: "S32,0,255|1" is shown as "Instant".
        assertEquals("S32,0,255|1", map(activity, "m_mapLabel").get("Type"));
        tapRow(lv, 0);
        runChild(activity, SettingEditParaActivity.class, e -> edit(e, "Porch"));
        activity.findViewById(R.id.btn_right).performClick();
        // After Save the save button is hidden and iv_more is shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_right).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_more).getVisibility());
        Map<String, String> map = returned(activity);
        assertEquals("STR,16|Porch", map.get("Name"));
        assertEquals("S32,0,255|1", map.get("Type"));
    }

    @Test
    public void zoneGroupNumberIsEditedACancelledEditLeavesTheRowAndSaveReturnsTheMap() {
        SettingSingleZoneGroupActivity activity = start(SettingSingleZoneGroupActivity.class, new Intent(),
                "Zone1", "S32,1,99|3", "Time", "S32,0,255|30");
        ListView lv = list(activity);
        assertEquals("Time (s)", rowText(lv, 1, R.id.tv_title));
        tapRow(lv, 1);
        // The typed "45" replaces only the value part of Time, giving "S32,0,255|45".
        runChild(activity, SettingEditParaActivity.class, e -> edit(e, "45"));
        tapRow(lv, 0);
        // Finishing the editor without a result leaves Zone1 showing 3.
        runChild(activity, SettingEditParaActivity.class, Activity::finish);
        assertEquals("3", rowText(lv, 0, R.id.tv_content));
        assertEquals("S32,0,255|45", map(activity, "m_mapLabel").get("Time"));
        activity.findViewById(R.id.btn_right).performClick();
        assertEquals("S32,0,255|45", returned(activity).get("Time"));
    }

    @Test
    public void editorsWithoutAMapCloseAtOnce() {
        // Each of these editors needs HM_DATA; start() with no pairs leaves it out, and the screen
        // finishes during setup.
        assertTrue(start(SettingSingleSensorExActivity.class, new Intent()).isFinishing());
        assertTrue(start(SettingSingleSwitchEditActivity.class, new Intent()).isFinishing());
        assertTrue(start(SettingSingleZoneGroupActivity.class, new Intent()).isFinishing());
    }
}
