/*
 * Drives the panel's alarm-phone screens and a warning-entry editor through their child value
 * editors, then checks what the stub platform stored. Each test starts a screen, waits for its
 * list rows, and taps rows to open editors. It feeds values through them, presses the right-hand
 * button to save, waits for the screen to finish, and reads the saved panel JSON back. The screen
 * helpers and the server come from AlarmPanelTestBase.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.TestPlatform;
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SettingEditParaJsonActivity;
import com.activity.panel.SettingEditParaMaxAreaNewActivity;
import com.bean.DevInfo;
import com.google.gson.JsonObject;
import com.smartdefense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlarmPhoneTest extends AlarmPanelTestBase {

    @Test
    public void alarmPhonesAreEditedAndSavedThenTheScreenCloses() {
        SettingAlarmPhoneJsonActivity activity = start(SettingAlarmPhoneJsonActivity.class);
        ListView lv = activity.findViewById(R.id.lv_tel);
        // The rows arrive after the screen starts, so the test waits for all five before reading
        // any row.
        waitForRows(lv, 5);
        // Row 1 holds the redial count and row 3 the second stored number; the phone rows begin at
        // row 2.
        assertEquals("3", rowText(lv, 1, R.id.tv_content));
        assertEquals("13800000002", rowText(lv, 3, R.id.tv_content));
        // Clicking the switch in row 0's view turns the alarm-phone enable off, which the saved
        // Enable must show as false.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_switch).performClick(); // enable off
        tapRow(lv, 1);
        runChild(activity, SettingEditParaActivity.class, e -> edit(e, "12")); // longer than the count shown
        tapRow(lv, 4);
        // Row 4 maps to entry L[2] because rows 0 and 1 hold the switch and the count. The editor
        // title counts from 1, so it reads Phone Number 3.
        SettingEditParaActivity editor = runChild(activity, SettingEditParaActivity.class, e -> edit(e, "13800000003"));
        assertEquals("Phone Number 3", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.btn_right).performClick();
        // Waiting until the screen is finishing lets the save complete before the stored panel
        // state is read.
        TestPlatform.waitFor(activity::isFinishing);
        JsonObject tel = panel("tel");
        assertEquals("13800000003", tel.getAsJsonArray("L").get(2).getAsJsonObject().get("T").getAsString());
        assertFalse(tel.get("Enable").getAsBoolean());
        // Count keeps the two-digit 12 typed into row 1, although the row showed 3 at the start.
        assertEquals(12, tel.get("Count").getAsInt());
    }

    /** The 5th number's edit comes back into its row, and an edited redial count is the one saved. */
    @Test
    public void areaPhoneIsSavedThroughTheEntryEditorWithTheEditedRedialCount() {
        SettingAlarmPhoneNewJsonActivity activity = start(SettingAlarmPhoneNewJsonActivity.class);
        ListView lv = activity.findViewById(R.id.lv_setting_system);
        waitForRows(lv, 6);
        // The redial count has its own view outside the list, opened through ly_count, and starts
        // at 2.
        TextView tvCount = activity.findViewById(R.id.tv_content);
        assertEquals("2", tvCount.getText().toString());
        activity.findViewById(R.id.ly_count).performClick();
        runChild(activity, SettingEditParaActivity.class, e -> edit(e, "5"));
        // The new count shows at once, before anything is saved.
        assertEquals("5", tvCount.getText().toString());
        tapRow(lv, 4);
        // Row 4 opens an entry editor with two rows: row 0 for the number and row 1 for the area
        // mask.
        runChild(activity, SettingEditParaJsonActivity.class, entry -> {
            ListView lvEntry = entry.findViewById(R.id.lv_setting_system);
            tapRow(lvEntry, 0);
            runChild(entry, SettingEditParaActivity.class, e -> edit(e, "13911112222"));
            tapRow(lvEntry, 1);
            runChild(entry, SettingEditParaMaxAreaNewActivity.class, area -> {
                ListView lvArea = area.findViewById(R.id.lv_para);
                // The picker offers eight areas, so the mask it returns has eight characters.
                assertEquals(8, lvArea.getCount());
                // With only index 1 checked the mask reads 01000000: one character per area, 1
                // where the area is checked.
                lvArea.setItemChecked(1, true);
                area.findViewById(R.id.btn_right).performClick();
            });
            assertEquals("01000000", rowText(lvEntry, 1, R.id.tv_content));
            // The entry editor saves and finishes inside the lambda, so its result reaches the
            // parent row before the outer checks run.
            entry.findViewById(R.id.btn_right).performClick();
            TestPlatform.waitFor(entry::isFinishing);
        });
        // The parent row shows the number and the mask joined by two spaces.
        assertEquals("13911112222  01000000", rowText(lv, 4, R.id.tv_content));
        JsonObject areaTel = panel("areaTel");
        assertEquals(5, areaTel.get("DialCount").getAsInt());
        // On this screen row 4 maps straight to L[4], unlike the offset of two on the first
        // screen.
        JsonObject stored = areaTel.getAsJsonArray("L").get(4).getAsJsonObject();
        assertEquals("13911112222", stored.get("T").getAsString());
        assertEquals("01000000", stored.get("M").getAsString());
    }

    @Test
    public void warningEntryIsSavedWith1926AndHandedBack() {
        // The entry comes in as a DevInfo holding an ID and a name, and IT_POSITION picks index 1
        // of the warning list.
        DevInfo devInfo = new DevInfo();
        devInfo.setId("2");
        devInfo.setName("Gas");
        Intent intent = new Intent().putExtra("IT_TYPE", "IT_SETTING_ALARM").putExtra("IT_POSITION", 1)
                .putExtra("IT_HMDATA", devInfo).putExtra("IT_NEXT_BACK", "Back");
        // The editor is built straight from the intent, with no parent screen, so its result
        // intent can be read from its shadow.
        SettingEditParaJsonActivity activity = Robolectric.buildActivity(SettingEditParaJsonActivity.class,
                intent.setClass(MaApplication.getContext(), SettingEditParaJsonActivity.class)).setup().get();
        ListView lv = activity.findViewById(R.id.lv_setting_system);
        // Row 0 shows the ID and row 1 the name.
        assertEquals("Gas", rowText(lv, 1, R.id.tv_content));
        tapRow(lv, 0);
        runChild(activity, SettingEditParaActivity.class, e -> edit(e, "")); // a cleared ID goes on as empty text
        assertEquals("", rowText(lv, 0, R.id.tv_content));
        tapRow(lv, 1);
        runChild(activity, SettingEditParaActivity.class, e -> edit(e, "Water"));
        activity.findViewById(R.id.btn_right).performClick();
        TestPlatform.waitFor(activity::isFinishing);
        // The entry is stored in the alarm section's warning array, at the position given in the
        // intent.
        JsonObject stored = m_server.getState().getAsJsonObject("alarm").getAsJsonObject(PANEL)
                .getAsJsonArray("warning").get(1).getAsJsonObject();
        assertEquals("Water", stored.get("N").getAsString());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("IT_POSITION", -1));
        // The result hands back a list whose index 1 holds the new name, along with the position
        // the caller passed in.
        assertEquals("Water", ((ArrayList) result.getSerializableExtra("IT_HMDATA")).get(1));
    }
}
