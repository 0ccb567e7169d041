/*
 * Robolectric tests for the timed-defence list screen and its entry editor, each run against a
 * PlatformServer started in setUp and closed in tearDown. start opens the list for a device id and
 * type and waits until the adapter holds two entries; row and states turn a row into one string so
 * tests compare whole rows. An edit runs in a fixed order: a click on the list, then editor to
 * build the editor from the intent the list launched, then returnResult to hand the editor's
 * result back, then save to send it. stored reads the server's saved JSON so assertions see
 * exactly what the screen wrote.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.TestPlatform;
import com.bean.TimeDefencesPara;
import com.smartdefense.R;
import com.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingTimeDefenseNewJsonActivityTest {
    /**
     * The byte 0x6D placed in the fourth byte of the device type; as IT_DEV_TYPE it moves reads
     * and writes from the "server" store to the "host" store and hides both the add button and the
     * editor's delete button, as the tests below assert.
     */
    private static final long GSM6D = 0x6DL << 24;
    /**
     * A new server for each test, so entries saved by one test never reach the next.
     */
    private PlatformServer m_server;

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    private static SettingTimeDefenseNewJsonActivity start(String strDevId, long s64DevType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingTimeDefenseNewJsonActivity.class)
                .putExtra("IT_DEV_ID", strDevId).putExtra("IT_DEV_TYPE", s64DevType).putExtra("IT_NEXT_BACK", "Devices");
        // setup() runs create, start and resume, so the list's load request is already sent when
        // this returns.
        SettingTimeDefenseNewJsonActivity activity = Robolectric.buildActivity(SettingTimeDefenseNewJsonActivity.class, intent).setup().get();
        // The entries arrive asynchronously, so this polls until the adapter counts two; both
        // device ids used here hold two entries at the start.
        TestPlatform.waitFor(() -> list(activity).getAdapter().getCount() == 2);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_setting_time_alarm);
    }

    /** Row i as the list shows it: "time status day-states area-states" (circle states 1/0 in view order). */
    private static String row(Activity activity, int i) {
        // Passing null as the convertView inflates a fresh row from the adapter's current data, so
        // no layout pass is needed.
        View view = list(activity).getAdapter().getView(i, null, list(activity));
        // Example: "07:30 Disarm 0111110 1100" has seven day digits and one area digit per area
        // circle, four on the plain device and eight on the GSM6D host.
        return ((TextView) view.findViewById(R.id.tv_time)).getText() + " " + ((TextView) view.findViewById(R.id.tv_status)).getText()
                + " " + states(view.findViewById(R.id.ly_day)) + " " + states(view.findViewById(R.id.ly_area));
    }

    private static String states(ViewGroup layout) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each child's selected flag becomes '1' or '0', so a layout with no children gives an
            // empty string.
            sb.append(layout.getChildAt(i).isSelected() ? '1' : '0');
        }
        return sb.toString();
    }

    /** Starts the editor the list asked for (its result goes back by finish()). */
    private static Activity editor(Activity activity) {
        // This takes the newest launch recorded by the shadow, so each call needs a fresh click on
        // the list before it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Building from the launched intent gives the editor the same position, entry and type
        // extras that the list sent.
        return Robolectric.buildActivity(SettingTimeDefenseJsonNbNewEditActivity.class, started.intent).setup().get();
    }

    private static void returnResult(Activity activity, Activity editor) {
        // The editor's own intent is the one the list started, which lets Robolectric find the
        // request code to deliver; the editor must already have set its result.
        shadowOf(activity).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Presses Save and waits until the save's reply and the read after it have come. */
    private static void save(Activity activity) {
        activity.findViewById(R.id.btn_right).performClick();
        // Waiting on a view of the list, not on the server, keeps assertions from reading the list
        // before it is refreshed; aFailedSaveKeepsTheList shows this wait also ends after a save
        // that fails.
        TestPlatform.waitFor(() -> activity.findViewById(R.id.iv_more).getVisibility() == View.INVISIBLE);
    }

    private String stored(String strWhere, String strDevId) {
        // The server object's monitor is held around every read of its state in these tests, so a
        // read does not overlap the server's own changes.
        synchronized (m_server) {
            // The path is timedDefence, then "server" or "host", then the device id; toString
            // gives compact JSON that tests compare as exact strings.
            return m_server.getState().getAsJsonObject("timedDefence").getAsJsonObject(strWhere).get(strDevId).toString();
        }
    }

    @Test
    public void listsServerEntriesWithAreas() {
        SettingTimeDefenseNewJsonActivity activity = start("1000000001", 0);
        // The area digits show the stored mask reversed: editSavesTheListToTheServer stores M
        // "0011" for this row, which shows as 1100, and "0101" for the next, which shows as 1010.
        assertEquals("07:30 Disarm 0111110 1100", row(activity, 0));
        assertEquals("22:00 Arm 1111111 1010", row(activity, 1));
        // tv_time_delay is the button that opens the editor for a new entry (addSavesANewEntry
        // clicks it), and it is shown only on the plain type.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_time_delay).getVisibility());
    }

    @Test
    public void listsHostEntriesOnGsm6D() {
        SettingTimeDefenseNewJsonActivity activity = start("1000000002", GSM6D);
        assertEquals("08:15 Stay 1000001 10000001", row(activity, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_time_delay).getVisibility());
    }

    /** Edits entry 0: 06:30, Arm, Saturday toggled; returns it to the list, which saves it. */
    private static void editFirst(Activity activity) {
        // A click on row 0 makes the list launch the editor for entry 0, which editor() then picks
        // up.
        list(activity).performItemClick(null, 0, 0);
        Activity editor = editor(activity);
        ((NumberPicker) editor.findViewById(R.id.hour)).setValue(6);
        ((NumberPicker) editor.findViewById(R.id.mins)).setValue(30);
        ((ViewGroup) editor.findViewById(R.id.ly_status)).getChildAt(2).performClick();
        // Before this, status child 2 was chosen, which gives Arm; child 1 gives Stay, as in
        // addSavesANewEntry.
        editor.findViewById(R.id.tv_week).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView days = dialog.getListView();
        // A dialog list has no size until it is measured and laid out, and the ticked days are
        // only known once its rows exist; 480 by 800 is simply enough room for those rows.
        days.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 480, 800); // rows drawn, so the list knows the ticked days
        // Position 6 toggles the last day: "0111110" becomes "0111111" on the plain device and
        // "1000001" becomes "1000000" on the host.
        days.performItemClick(null, 6, 6);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The editor's Save sets the result and finishes; nothing goes to the server until the
        // list's own save.
        editor.findViewById(R.id.btn_right).performClick();
        returnResult(activity, editor);
        save(activity);
    }

    @Test
    public void editSavesTheListToTheServer() {
        SettingTimeDefenseNewJsonActivity activity = start("1000000001", 0);
        editFirst(activity);
        // Arm is written as S 3, and the area digits stay 1100, matching the unchanged stored M
        // "0011".
        assertEquals("06:30 Arm 0111111 1100", row(activity, 0));
        assertEquals("[{\"T\":\"06:30\",\"S\":3,\"W\":\"0111111\",\"M\":\"0011\"},{\"T\":\"22:00\",\"S\":3,\"W\":\"1111111\",\"M\":\"0101\"}]",
                stored("server", "1000000001"));
    }

    @Test
    public void editSavesTheEntryToTheGsm6DHost() {
        SettingTimeDefenseNewJsonActivity activity = start("1000000002", GSM6D);
        editFirst(activity);
        // The count stays at 2, so the edited entry replaces entry 0 and is not added as a new
        // one.
        assertEquals(2, list(activity).getAdapter().getCount());
        // The host row keeps its eight area digits "10000001" through the edit.
        assertEquals("06:30 Arm 1000000 10000001", row(activity, 0));
        assertEquals("[{\"T\":\"06:30\",\"S\":3,\"W\":\"1000000\",\"M\":\"10000001\"},{\"T\":\"23:45\",\"S\":3,\"W\":\"0111110\",\"M\":\"11111111\"}]",
                stored("host", "1000000002"));
    }

    @Test
    public void deleteSavesTheRestWithTheirAreas() {
        SettingTimeDefenseNewJsonActivity activity = start("1000000001", 0);
        list(activity).performItemClick(null, 0, 0);
        Activity editor = editor(activity);
        // Delete in the editor returns a DELETE result; the list drops entry 0, and save writes
        // the 22:00 entry with its mask "0101" kept.
        editor.findViewById(R.id.tv_time_del).performClick();
        returnResult(activity, editor);
        save(activity);
        assertEquals("[{\"T\":\"22:00\",\"S\":3,\"W\":\"1111111\",\"M\":\"0101\"}]", stored("server", "1000000001"));
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void addSavesANewEntry() {
        SettingTimeDefenseNewJsonActivity activity = start("1000000001", 0);
        // The add button launches the editor with no entry, so the result adds a new row at the
        // end.
        activity.findViewById(R.id.tv_time_delay).performClick();
        Activity editor = editor(activity);
        ((NumberPicker) editor.findViewById(R.id.hour)).setValue(9);
        ((NumberPicker) editor.findViewById(R.id.mins)).setValue(5);
        ((ViewGroup) editor.findViewById(R.id.ly_status)).getChildAt(1).performClick();
        // Status child 1 (Stay) and 09:05 are set just above; the week and areas are left as the
        // editor starts them.
        editor.findViewById(R.id.btn_right).performClick();
        returnResult(activity, editor);
        save(activity);
        // The new entry lands at index 2 with every day and all four areas ticked, the values a
        // new entry starts with.
        assertEquals("09:05 Stay 1111111 1111", row(activity, 2));
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void aFailedSaveKeepsTheList() {
        SettingTimeDefenseNewJsonActivity activity = start("1000000001", 0);
        // A handler for command 8506 that returns null changes the server's answer to this save,
        // so it fails, and the list keeps both entries as they were.
        m_server.onJson(8506, (devId, request) -> null);
        save(activity);
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("22:00 Arm 1111111 1010", row(activity, 1));
    }

    private static Activity startEditor(long s64DevType) {
        // The editor is opened here without the list, with the entry as a TimeDefencesPara at
        // position 1.
        TimeDefencesPara para = new TimeDefencesPara();
        para.setT("22:00");
        // The status is set as the text "Arm", the same word the list shows.
        para.setS("Arm");
        para.setW("0111110");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingTimeDefenseJsonNbNewEditActivity.class)
                .putExtra("IT_POSITION", 1).putExtra("IT_DEV_TYPE", s64DevType).putExtra("IT_HMDATA", para);
        return Robolectric.buildActivity(SettingTimeDefenseJsonNbNewEditActivity.class, intent).setup().get();
    }

    @Test
    public void editorReturnsTheEntryUntouched() {
        Activity editor = startEditor(0);
        editor.findViewById(R.id.btn_right).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        // The result names the action as "EDIT" and gives back the position the editor was opened
        // with.
        assertEquals("EDIT", result.getStringExtra("IT_PARA"));
        assertEquals(1, result.getIntExtra("IT_POSITION", -1));
        // The entry comes back as a list of time, status and week, with Arm as the number 2, while
        // the list writes S 3 for Arm to the server.
        assertEquals(new ArrayList<Object>(Arrays.asList("22:00", 2, "0111110")), result.getSerializableExtra("IT_HMDATA"));
    }

    @Test
    public void editorDeletesOnlyWhereThePanelAllows() {
        Activity editor = startEditor(0);
        editor.findViewById(R.id.tv_time_del).performClick();
        assertEquals("DELETE", shadowOf(editor).getResultIntent().getStringExtra("IT_PARA"));
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("IT_POSITION", -1));
        // On the GSM6D type the delete button is gone, so only the plain type can return DELETE.
        assertEquals(View.GONE, startEditor(GSM6D).findViewById(R.id.tv_time_del).getVisibility());
    }
}
