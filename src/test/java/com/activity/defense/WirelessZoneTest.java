/*
 * Tests the wireless sensor and zone screens against the panel PANEL held by a PlatformServer,
 * using AlarmPanelTestBase helpers such as runChild, tapRow and edit. A list screen loads its
 * entries page by page, and a tap launches an editor with the entry, its area string and the list
 * of type names. The editor opens value pickers through runChild, and its Save sends the entry and
 * finishes once the reply comes. stored then reads the panel's JSON so the saved fields can be
 * checked, and the list row is checked for the entry that was returned.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.MaApplication;
import com.TestPlatform;
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SettingEditParaMaxAreaNewActivity;
import com.activity.panel.SettingParaJsonActivity;
import com.activity.panel.SettingWirelessDeviceJsonActivity;
import com.activity.panel.SettingWirelessEditParaJsonActivity;
import com.activity.panel.SettingZoneAreaJsonActivity;
import com.activity.panel.SettingZoneEditParaJsonActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.bean.DevInfo;
import com.bean.ZoneInfo;
import com.google.gson.JsonObject;
import com.smartdefense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Wireless devices and zones against the stand-in panel (lists come 4 entries a page). */
@RunWith(RobolectricTestRunner.class)
public class WirelessZoneTest extends AlarmPanelTestBase {

    /**
     * Reads the entry s32Num of the "sensor" or "zone" array under wireless and PANEL, holding the
     * server's monitor while reading.
     */
    JsonObject stored(String strList, int s32Num) {
        synchronized (m_server) {
            return m_server.getState().getAsJsonObject("wireless").getAsJsonObject(PANEL)
                    .getAsJsonArray(strList).get(s32Num).getAsJsonObject();
        }
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // putExtra replaces any IT_DEV_ID the caller set, so every screen opened through open
        // targets PANEL; errorAcksAreShownAndTheScreensStay builds one directly to use another
        // device.
        intent.putExtra("IT_DEV_ID", PANEL).putExtra("IT_NEXT_BACK", "Devices");
        // setClass lets an intent from elsewhere, such as one TestPlatform.offered returns, be
        // reused for the class given.
        return Robolectric.buildActivity(cls, intent.setClass(MaApplication.getContext(), cls)).setup().get();
    }

    /**
     * Clicks row s32Index of a value picker's list; the picker returns that choice to the screen
     * that opened it.
     */
    static void pick(Activity picker, int s32Index) {
        ((ListView) picker.findViewById(R.id.lv_para)).performItemClick(null, s32Index, s32Index);
    }

    /** Six sensors over two pages arrive whole; a row hands the device and the 1927 type names on. */
    @Test
    public void sensorListFetchesEveryPageAndHandsTheZoneTypesOn() {
        // IT_DATA_KEY 1 opens the list whose entries are stored under "sensor".
        SettingWirelessDeviceJsonActivity activity = open(SettingWirelessDeviceJsonActivity.class, new Intent().putExtra("IT_DATA_KEY", 1));
        ListView lv = activity.findViewById(R.id.lv_setting_system);
        // At four entries a page, six sensors need two pages, so six rows mean both pages were
        // fetched.
        waitForRows(lv, 6);
        assertEquals("Sensor 6", rowText(lv, 5, R.id.tv_title));
        // The content line is the device id, two spaces, then the name.
        assertEquals("S2006  Garage", rowText(lv, 5, R.id.tv_content));
        tapRow(lv, 2);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("S2003", ((DevInfo) started.getSerializableExtra("IT_HMDATA")).getId());
        // The sensor's area goes on as the string the panel gave, unchanged.
        assertEquals("BIT,8|10000000", started.getStringExtra("AREA"));
        assertEquals("Wireless Sensors", started.getStringExtra("IT_NEXT_BACK"));
        // Twelve type names are handed to the editor so it can show and offer them.
        assertEquals(12, ((ArrayList) started.getSerializableExtra("IT_RESULT_DATA_KEY")).size());
    }

    @Test
    public void sensorIsEditedSavedWith1904AndItsRowShowsTheReturnedEntry() {
        SettingWirelessDeviceJsonActivity activity = open(SettingWirelessDeviceJsonActivity.class, new Intent().putExtra("IT_DATA_KEY", 1));
        ListView lv = activity.findViewById(R.id.lv_setting_system);
        waitForRows(lv, 6);
        tapRow(lv, 2);
        runChild(activity, SettingWirelessEditParaJsonActivity.class, editor -> {
            ListView lvEdit = editor.findViewById(R.id.lv_setting_system);
            assertEquals("Instant", rowText(lvEdit, 1, R.id.tv_content));
            assertEquals("Chime", rowText(lvEdit, 2, R.id.tv_content));
            tapRow(lvEdit, 1);
            // Option 7 in the first picker becomes X 7, and the row then shows "Fire".
            runChild(editor, SettingEditParaActivity.class, e -> pick(e, 7));
            tapRow(lvEdit, 2);
            // Option 3 in the second picker becomes K 3.
            runChild(editor, SettingEditParaActivity.class, e -> pick(e, 3));
            tapRow(lvEdit, 3);
            runChild(editor, SettingEditParaMaxAreaNewActivity.class, area -> {
                ((ListView) area.findViewById(R.id.lv_para)).setItemChecked(1, true);
                // Ticking area row 1 adds the second bit, so the mask "10000000" becomes
                // "11000000".
                area.findViewById(R.id.btn_right).performClick();
            });
            tapRow(lvEdit, 4);
            runChild(editor, SettingEditParaActivity.class, e -> edit(e, "Hall smoke"));
            assertEquals("Fire", rowText(lvEdit, 1, R.id.tv_content));
            editor.findViewById(R.id.btn_right).performClick();
            // Save waits for the panel's reply before finishing, so the test polls for that.
            TestPlatform.waitFor(editor::isFinishing);
        });
        // The row shows the entry the panel returned, with the new name after the id.
        assertEquals("S2003  Hall smoke", rowText(lv, 2, R.id.tv_content));
        JsonObject sensor = stored("sensor", 2);
        assertEquals("Hall smoke", sensor.get("N").getAsString());
        assertEquals(7, sensor.get("X").getAsInt());
        assertEquals(3, sensor.get("K").getAsInt());
        assertEquals("11000000", sensor.get("M").getAsString());
    }

    /** Nine zones over three pages, offered under their own name; a row opens the zone editor. */
    @Test
    public void zoneListShowsEveryZoneAndOpensTheZoneEditor() {
        // Finds the intent offered under the zone list's name, so the test also checks which
        // screen that menu entry opens.
        Intent intent = TestPlatform.offered(0, R.string.setting_zone_list);
        assertEquals(SettingZoneAreaJsonActivity.class.getName(), intent.getComponent().getClassName());
        SettingZoneAreaJsonActivity activity = open(SettingZoneAreaJsonActivity.class, intent);
        ListView lv = activity.findViewById(R.id.lv_setting_system);
        // Nine zones at four a page need three pages.
        waitForRows(lv, 9);
        assertEquals("Zone 9", rowText(lv, 8, R.id.tv_title));
        assertEquals("Box lid", rowText(lv, 8, R.id.tv_content));
        tapRow(lv, 3);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingZoneEditParaJsonActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Kitchen", ((ZoneInfo) started.getSerializableExtra("IT_HMDATA")).getName());
        // The position passed lets the editor's result replace the right row.
        assertEquals(3, started.getIntExtra("IT_POSITION", -1));
        assertEquals(12, ((ArrayList) started.getSerializableExtra("IT_RESULT_DATA_KEY")).size());
    }

    /** The door switch and the access type (W, once left out of 1908) reach the panel. */
    @Test
    public void zoneIsEditedAndSavedWith1908AndItsRowShowsTheReturnedEntry() {
        SettingZoneAreaJsonActivity activity = open(SettingZoneAreaJsonActivity.class, new Intent());
        ListView lv = activity.findViewById(R.id.lv_setting_system);
        waitForRows(lv, 9);
        tapRow(lv, 0);
        runChild(activity, SettingZoneEditParaJsonActivity.class, editor -> {
            ListView lvEdit = editor.findViewById(R.id.lv_setting_system);
            // The editor lists seven rows, the last being the bound camera.
            waitForRows(lvEdit, 7);
            assertEquals("IPC0001", rowText(lvEdit, 6, R.id.tv_content));
            assertEquals("Delay 1", rowText(lvEdit, 1, R.id.tv_content));
            // The switch in row 4 is clicked on a freshly inflated row view; the saved zone then
            // has H false.
            lvEdit.getAdapter().getView(4, null, lvEdit).findViewById(R.id.iv_switch).performClick();
            tapRow(lvEdit, 5);
            // Option 1 for row 5 shows "Wired" and is saved as W 1.
            runChild(editor, SettingParaJsonActivity.class, e -> pick(e, 1));
            tapRow(lvEdit, 1);
            // Option 2 for row 1 is saved as X 2.
            runChild(editor, SettingParaJsonActivity.class, e -> pick(e, 2));
            tapRow(lvEdit, 0);
            runChild(editor, SettingEditParaActivity.class, e -> edit(e, "Porch"));
            assertEquals("Wired", rowText(lvEdit, 5, R.id.tv_content));
            editor.findViewById(R.id.btn_right).performClick();
            TestPlatform.waitFor(editor::isFinishing);
        });
        assertEquals("Porch", rowText(lv, 0, R.id.tv_content));
        JsonObject zone = stored("zone", 0);
        assertEquals("Porch", zone.get("N").getAsString());
        assertEquals(2, zone.get("X").getAsInt());
        assertFalse(zone.get("H").getAsBoolean());
        assertEquals(1, zone.get("W").getAsInt());
    }

    /** The zone editor's intent for zone 2, "Hall", in area 1. */
    static Intent hallZone() {
        ZoneInfo zone = new ZoneInfo();
        zone.setName("Hall");
        // A single type name is enough, since these editors are used here only for the name and
        // camera rows.
        return new Intent().putExtra("IT_HMDATA", zone).putExtra("AREA", "BIT,8|10000000")
                .putExtra("IT_POSITION", 2).putExtra("IT_RESULT_DATA_KEY", new ArrayList<>(java.util.List.of("Disabled")));
    }

    /** The editor of the switch "Pump" at the panel's entry s32Position. */
    static SettingWirelessEditParaJsonActivity pumpSwitch(String strId, int s32Position) {
        DevInfo devInfo = new DevInfo();
        devInfo.setId(strId);
        devInfo.setName("Pump");
        // IT_DATA_KEY 2 and the position pick which of the panel's entries the switch editor saves
        // to.
        return open(SettingWirelessEditParaJsonActivity.class,
                new Intent().putExtra("IT_DATA_KEY", 2).putExtra("IT_POSITION", s32Position).putExtra("IT_HMDATA", devInfo));
    }

    @Test
    public void cameraRowBindsACameraToTheZoneThroughThePlatform() {
        Intent intent = hallZone();
        SettingZoneEditParaJsonActivity editor = open(SettingZoneEditParaJsonActivity.class, intent);
        ListView lv = editor.findViewById(R.id.lv_setting_system);
        waitForRows(lv, 7);
        // The zone starts with no camera bound.
        assertEquals("Not bound", rowText(lv, 6, R.id.tv_content));
        tapRow(lv, 6);
        runChild(editor, MaBindDevActivity.class, bind -> {
            // The bind screen finishes once the platform has accepted the camera id.
            edit(bind, "IPC0042");
            TestPlatform.waitFor(bind::isFinishing);
        });
        // A second editor opened with the same intent reads the binding back, so the camera shown
        // comes from the platform.
        SettingZoneEditParaJsonActivity again = open(SettingZoneEditParaJsonActivity.class, intent);
        ListView lvAgain = again.findViewById(R.id.lv_setting_system);
        waitForRows(lvAgain, 7);
        assertEquals("IPC0042", rowText(lvAgain, 6, R.id.tv_content));
    }

    /** A name cleared in the value editor comes back as "TYPE,n|" and goes on as empty text. */
    @Test
    public void aClearedNameGoesOnAsEmptyText() {
        SettingWirelessEditParaJsonActivity editor = pumpSwitch("W3001", 0);
        ListView lv = editor.findViewById(R.id.lv_setting_system);
        tapRow(lv, 1);
        runChild(editor, SettingEditParaActivity.class, e -> edit(e, ""));
        // The row shows empty text, not the earlier name "Pump".
        assertEquals("", rowText(lv, 1, R.id.tv_content));

        SettingZoneEditParaJsonActivity zoneEditor = open(SettingZoneEditParaJsonActivity.class, hallZone());
        ListView lvZone = zoneEditor.findViewById(R.id.lv_setting_system);
        waitForRows(lvZone, 7);
        tapRow(lvZone, 0);
        runChild(zoneEditor, SettingEditParaActivity.class, e -> edit(e, ""));
        // The zone editor clears "Hall" the same way.
        assertEquals("", rowText(lvZone, 0, R.id.tv_content));
    }

    /** A refused set keeps the editor open; a refused list shows the panel's code. */
    @Test
    public void errorAcksAreShownAndTheScreensStay() {
        // Entry 9 is one the panel refuses, so Save shows "Failed" and the editor stays open.
        SettingWirelessEditParaJsonActivity editor = pumpSwitch("W3009", 9);
        editor.findViewById(R.id.btn_right).performClick();
        waitForToast("Failed");
        assertFalse(editor.isFinishing());
        Intent intent = new Intent().putExtra("IT_DEV_ID", "1000000003");
        // Built without open, so IT_DEV_ID 1000000003 is kept; that device's zone list is refused
        // with code 2, which the toast shows.
        Robolectric.buildActivity(SettingZoneAreaJsonActivity.class, intent.setClass(MaApplication.getContext(), SettingZoneAreaJsonActivity.class)).setup();
        waitForToast("The panel refused the request (code 2)");
    }
}
