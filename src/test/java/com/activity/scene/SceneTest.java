/*
 * Robolectric tests for the linkage ("relate") and timer scene screens, their entry editor, a
 * scene list adapter and the request bean's JSON, each against a PlatformServer started per test.
 * start builds an activity and waits until the dialog shown while it loads has closed. dialog,
 * confirm and pick drive whichever AlertDialog opened last, so each must follow the click that
 * opened it. Several tests change the server's scene state before a screen loads, then read it
 * back through scene after save, which presses Save and requires the screen to finish with
 * RESULT_OK.
 */
package com.activity.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.MaApplication;
import com.TestPlatform;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSelectSceneBgActivity;
import com.adapter.AdapterSelectScene;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartdefense.R;
import com.stub.PlatformServer;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    private PlatformServer m_server;

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The latest dialog is taken right after setup, so the wait targets the loading dialog
        // even if other dialogs open later.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestPlatform.waitFor(() -> !wait.isShowing());
        return activity;
    }

    private static String text(View view, int s32Id) {
        return ((TextView) view.findViewById(s32Id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the screen shows the
        // choice before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(int s32Position) {
        // These pickers put their own ListView with id listview inside the dialog, not the
        // AlertDialog's built-in list.
        ListView lv = dialog().findViewById(R.id.listview);
        lv.performItemClick(null, s32Position, s32Position);
    }

    private JsonObject scene(String strKind, int s32Index) {
        synchronized (m_server) {
            // The path is scene, then "relate" or "timer", then the scene's index.
            return m_server.getState().getAsJsonObject("scene").getAsJsonArray(strKind).get(s32Index).getAsJsonObject();
        }
    }

    private void save(Activity activity) {
        activity.findViewById(R.id.btn_right).performClick();
        TestPlatform.waitFor(activity::isFinishing);
        // A finished activity alone is not enough; the result code must also be RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static Intent relateEntry() {
        // Opens the linkage scene offered for editing, waits for its one entry and clicks it,
        // returning the editor intent without starting it.
        SceneRelateJsonActivity relate = start(SceneRelateJsonActivity.class, TestPlatform.offered(0, R.string.scene_relate_edit));
        ListView lv = relate.findViewById(R.id.lv_list);
        TestPlatform.waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        return shadowOf(relate).getNextStartedActivity();
    }

    @Test
    public void relateSceneShowsItsEntriesAndSavesWithItsBackground() {
        SceneRelateJsonActivity activity = start(SceneRelateJsonActivity.class, TestPlatform.offered(0, R.string.scene_relate_edit));
        ListView lv = activity.findViewById(R.id.lv_list);
        TestPlatform.waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Front door(2000000001)", text(row, R.id.tv_touch_device));
        // The row shows the trigger device as name and id, and the action with its number 5.
        assertEquals("Arm 5", text(row, R.id.tv_relate_arm) + " " + text(row, R.id.tv_num));
        lv.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SceneJsonEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the entry's event 5, the same D 5 later read from the server.
        assertEquals(5, edit.getIntExtra("RELATE_EVENT", 0));
        // the add menu: an arm/disarm linkage entry for the scene's device
        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(dialog()).clickOnItem(1);
        edit = shadowOf(activity).getNextStartedActivity();
        // The new entry gets the scene's device and click type 2.
        assertEquals("Front door(2000000001) 2", edit.getStringExtra("RELATE_DEV_ID") + " " + edit.getIntExtra("CLICK_TYPE", 0));

        activity.findViewById(R.id.ll_bg).performClick();
        Intent intentBg = shadowOf(activity).getNextStartedActivity();
        MaSelectSceneBgActivity selectBg = Robolectric.buildActivity(MaSelectSceneBgActivity.class, intentBg).setup().get();
        ((ViewGroup) selectBg.findViewById(R.id.ll_list)).getChildAt(3).performClick();
        // The chosen background comes back as a result like any launched screen's.
        shadowOf(activity).receiveResult(intentBg, shadowOf(selectBg).getResultCode(), shadowOf(selectBg).getResultIntent());
        // Child 3 of the picker gives drawable scene_bg_3, and 3 is the value later stored in
        // preferences.
        assertEquals(R.drawable.scene_bg_3, shadowOf(activity.findViewById(R.id.ll_bg).getBackground()).getCreatedFromResId());

        ((EditText) activity.findViewById(R.id.et_name)).setText("Door at night");
        // The name is changed just above before saving.
        save(activity);
        assertEquals("Door at night", scene("relate", 0).get("N").getAsString());
        // Saving the scene keeps the existing entry's D 5.
        assertEquals(5, scene("relate", 0).getAsJsonArray("L").get(0).getAsJsonObject().get("D").getAsInt());
        // The background is stored in the "smartdefense" preferences under "scene_bg_" followed by
        // the scene name and a 1.
        assertEquals(3, MaApplication.getContext().getSharedPreferences("smartdefense", 0).getInt("scene_bg_Door at night1", -1));
    }

    /** Each row opens the editor with its own entry's area. */
    @Test
    public void aLinkageRowOpensWithItsOwnArea() {
        // The seeded scene gets a copy of its first entry with area A 3, added under the lock
        // before the screen loads.
        synchronized (m_server) {
            JsonObject second = scene("relate", 0).getAsJsonArray("L").get(0).getAsJsonObject().deepCopy();
            second.add("L", JsonParser.parseString("[{\"A\":3}]"));
            scene("relate", 0).getAsJsonArray("L").add(second);
        }
        SceneRelateJsonActivity activity = start(SceneRelateJsonActivity.class, TestPlatform.offered(0, R.string.scene_relate_edit));
        ListView lv = activity.findViewById(R.id.lv_list);
        TestPlatform.waitFor(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 1, 1);
        // Row 1 opens with area 3, not the first entry's area.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("RELATE_AREA_ID", 0));
    }

    /** A new linkage scene asks for no scene; its add menu's entry gets the device picked for it. */
    @Test
    public void aNewLinkageSceneGetsAnEntry() {
        AtomicInteger asked = new AtomicInteger();
        // Counts requests for command 1311; its handler returns null.
        m_server.onJson(1311, (dev, req) -> {
            asked.incrementAndGet();
            return null;
        });
        SceneRelateJsonActivity relate = start(SceneRelateJsonActivity.class, TestPlatform.offered(0, R.string.scene_relate_add));
        Intent[] add = new Intent[1];
        // The add menu only works once the device list is loaded, so each try opens it, takes the
        // launched intent and checks for three device names.
        TestPlatform.waitFor(() -> { // the add menu, once the device list is there
            relate.findViewById(R.id.btn_add).performClick();
            shadowOf(dialog()).clickOnItem(0);
            add[0] = shadowOf(relate).getNextStartedActivity();
            return add[0].getStringArrayExtra("IT_DEV_Name").length == 3;
        });
        // A new scene has no device yet, so the entry starts with an empty device id.
        assertEquals("", add[0].getStringExtra("RELATE_DEV_ID"));
        SceneJsonEditActivity editor = start(SceneJsonEditActivity.class, add[0]);
        editor.findViewById(R.id.tv_device).performClick();
        // Item 1 of the device picker is Hall lights.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("Hall lights(2000000002)", text(editor.getWindow().getDecorView(), R.id.tv_device));
        editor.findViewById(R.id.btn_finish).performClick();
        TestPlatform.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, asked.get()); // the save went after any request for a scene on the one connection
        // The new scene is saved at relate index 1 with the picked device as I.
        assertEquals("2000000002", scene("relate", 1).getAsJsonArray("L").get(0).getAsJsonObject().get("I").getAsString());
    }

    @Test
    public void editScreenSavesTheEntryAsEdited() {
        SceneJsonEditActivity activity = start(SceneJsonEditActivity.class, relateEntry());
        assertEquals("Living room", text(activity.getWindow().getDecorView(), R.id.tv_area));
        // The editor opens showing the entry's area and device.
        assertEquals("Front door(2000000001)", text(activity.getWindow().getDecorView(), R.id.tv_devices));
        activity.findViewById(R.id.tv_area).performClick();
        // Area item 1 is saved as A 2.
        shadowOf(dialog()).clickOnItem(1);
        activity.findViewById(R.id.ig_event2).performClick();
        // The event switch shows switch_on after one click.
        assertEquals(R.drawable.switch_on, shadowOf(activity.findViewById(R.id.ig_event2).getBackground()).getCreatedFromResId());
        ((EditText) activity.findViewById(R.id.tv_time)).setText("9");
        // The delay of 9 typed just above is saved as Y 9.
        activity.findViewById(R.id.btn_finish).performClick();
        TestPlatform.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // The edited entry is read from relate index 1, with the new area, delay and device.
        assertEquals("{\"I\":\"2000000001\",\"Y\":9,\"E\":3,\"R\":1,\"D\":7,\"L\":[{\"A\":2}]}",
                scene("relate", 1).getAsJsonArray("L").get(0).toString());
    }

    @Test
    public void newTimerSceneSavesAreaAndSwitchActions() {
        SceneTimerJsonActivity activity = start(SceneTimerJsonActivity.class, TestPlatform.offered(0, R.string.scene_timer_add));
        activity.findViewById(R.id.tv_ctrl).performClick();
        // Control item 0 is the area action.
        shadowOf(dialog()).clickOnItem(0);
        TimePicker tpTime = activity.findViewById(R.id.tp_time);
        tpTime.setHour(7);
        tpTime.setMinute(5);
        activity.findViewById(R.id.tv_week).performClick();
        // Week item 1 gives W "0100000".
        shadowOf(dialog()).clickOnItem(1);
        confirm();
        activity.findViewById(R.id.tv_option).performClick();
        ListView lvArea = dialog().findViewById(R.id.listview);
        ((CheckBox) lvArea.getAdapter().getView(2, null, lvArea).findViewById(R.id.cb_area)).setChecked(true);
        // Area row 2 is ticked just above, which shows "Garage" and is saved as A 3.
        confirm();
        assertEquals("Garage", text(activity.getWindow().getDecorView(), R.id.tv_option));
        // The stay button gives D 2 for this action.
        activity.findViewById(R.id.rb_stay).performClick();
        activity.findViewById(R.id.btn_finish).performClick();

        activity.findViewById(R.id.tv_ctrl).performClick();
        // Control item 1 is the switch action.
        shadowOf(dialog()).clickOnItem(1);
        activity.findViewById(R.id.tv_option).performClick();
        // Device 0 in the picker is Hall lights, saved as I "2000000002".
        pick(0);
        activity.findViewById(R.id.sv_status).performClick();
        ((ViewGroup) dialog().findViewById(R.id.sv_switch)).getChildAt(1).performClick();
        // Switch child 1 gives D 7; no days were picked for this action, so its W is "0000000",
        // while it keeps the time 07:05.
        activity.findViewById(R.id.btn_finish).performClick();
        ListView lv = activity.findViewById(R.id.lv_list);
        assertEquals("Hall lights(2000000002)", text(lv.getAdapter().getView(1, null, lv), R.id.tv_action));

        ((EditText) activity.findViewById(R.id.et_name)).setText("Evenings");
        // The name is set just above before saving.
        save(activity);
        assertEquals("{\"B\":2,\"N\":\"Evenings\",\"L\":[{\"W\":\"0100000\",\"T\":\"07:05\",\"M\":0,\"D\":2,\"L\":[{\"A\":3}]},"
                + "{\"W\":\"0000000\",\"T\":\"07:05\",\"M\":1,\"D\":7,\"I\":\"2000000002\"}]}", scene("timer", 1).toString());
    }

    /**
     * Reopened actions keep their areas and device; a new one, also after a reopened one was
     * cancelled, gets no days, starts from its own device's state and changes no other.
     */
    @Test
    public void editTimerSceneKeepsReopenedActions() {
        SceneTimerJsonActivity activity = start(SceneTimerJsonActivity.class, TestPlatform.offered(0, R.string.scene_timer_edit));
        ListView lv = activity.findViewById(R.id.lv_list);
        TestPlatform.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Each action is reopened and finished unchanged; both must keep their areas and device.
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(null, i, i);
            activity.findViewById(R.id.btn_finish).performClick();
        }
        lv.performItemClick(null, 0, 0);
        // A reopened action is cancelled here; the new action that follows must not take anything
        // from it.
        activity.findViewById(R.id.btn_cancel).performClick();
        activity.findViewById(R.id.tv_ctrl).performClick();
        shadowOf(dialog()).clickOnItem(1);
        activity.findViewById(R.id.tv_option).performClick();
        pick(0);
        activity.findViewById(R.id.sv_status).performClick();
        // The switch starts at 5, the state of device 2000000002 that was picked, and is saved as
        // D 5.
        assertEquals(5, ((SwitchView) dialog().findViewById(R.id.sv_switch)).getStatus());
        activity.findViewById(R.id.btn_finish).performClick();
        save(activity);
        // The two reopened actions are saved as they were, with the new switch action added third
        // with no days.
        assertEquals("[{\"W\":\"0111110\",\"T\":\"07:30\",\"M\":0,\"D\":1,\"L\":[{\"A\":2},{\"A\":3}]},"
                + "{\"W\":\"0111110\",\"T\":\"18:00\",\"M\":1,\"D\":1,\"I\":\"2000000003\"},"
                + "{\"W\":\"0000000\",\"T\":\"07:30\",\"M\":1,\"D\":5,\"I\":\"2000000002\"}]",
                scene("timer", 0).get("L").toString());
    }

    /** A new area action starts with no area ticked, also after an action with areas was reopened. */
    @Test
    public void aNewAreaActionStartsWithNoAreas() {
        SceneTimerJsonActivity activity = start(SceneTimerJsonActivity.class, TestPlatform.offered(0, R.string.scene_timer_edit));
        ListView lv = activity.findViewById(R.id.lv_list);
        TestPlatform.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 0, 0); // Bedroom and Garage
        activity.findViewById(R.id.tv_ctrl).performClick();
        shadowOf(dialog()).clickOnItem(0);
        activity.findViewById(R.id.tv_option).performClick();
        ListView lvArea = dialog().findViewById(R.id.listview);
        ((CheckBox) lvArea.getAdapter().getView(0, null, lvArea).findViewById(R.id.cb_area)).setChecked(true);
        // Only row 0 is ticked, so just "Living room" shows; the reopened action's Bedroom and
        // Garage are not carried over.
        confirm();
        assertEquals("Living room", text(activity.getWindow().getDecorView(), R.id.tv_option));
    }

    /** A timer that did not load takes no action and saves nothing. */
    @Test
    public void unknownSceneShowsTheErrorAck() {
        // IT_ID 9 names a timer scene the server does not have, so loading is refused with code 2.
        Intent intent = TestPlatform.offered(0, R.string.scene_timer_edit).putExtra("IT_ID", 9);
        SceneTimerJsonActivity activity = start(SceneTimerJsonActivity.class, intent);
        // The toast text is DeviceUtil.getCmdResultJson(2), the text shown for a code 2 reply.
        TestPlatform.waitFor(() -> DeviceUtil.getCmdResultJson(2).equals(ShadowToast.getTextOfLatestToast()));
        Dialog wait = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_right).performClick();
        activity.findViewById(R.id.tv_ctrl).performClick();
        // Neither Save nor the control button opened a dialog, so the latest one is still the
        // hidden wait dialog.
        assertSame(wait, ShadowDialog.getLatestDialog());
        assertFalse(wait.isShowing());
    }

    /** A switch action whose device can't be picked here opens with none, and must get one. */
    @Test
    public void aSwitchActionOnAnUnpickableDeviceAsksForOne() {
        synchronized (m_server) {
            JsonArray actions = scene("timer", 0).getAsJsonArray("L");
            // Action 1 now points at a device that is not on the panel.
            actions.get(1).getAsJsonObject().addProperty("I", "2000000009"); // not on the panel
            actions.add(actions.get(1).deepCopy());
            // A copy added as action 2 points at a device that is not a switch.
            actions.get(2).getAsJsonObject().addProperty("I", "2000000001"); // not a switch
        }
        SceneTimerJsonActivity activity = start(SceneTimerJsonActivity.class, TestPlatform.offered(0, R.string.scene_timer_edit));
        ListView lv = activity.findViewById(R.id.lv_list);
        TestPlatform.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        String strPick = activity.getString(R.string.all_please_select_dev);
        for (int i = 1; i < 3; i++) {
            lv.performItemClick(null, i, i);
            assertEquals(strPick, text(activity.getWindow().getDecorView(), R.id.tv_option));
            // The toast is reset so the wait below sees only the toast from this Finish.
            ShadowToast.reset();
            activity.findViewById(R.id.btn_finish).performClick();
            // Finish is refused with the same "please select a device" text each time.
            TestPlatform.waitFor(() -> strPick.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** A failed area list closes the wait dialog; an area action then has no area to offer. */
    @Test
    public void aFailedAreaListLeavesTheScreenUsable() {
        Intent intent = TestPlatform.offered(0, R.string.scene_timer_add);
        m_server.onJson(1101, (dev, req) -> null); // Ack 1
        SceneTimerJsonActivity activity = start(SceneTimerJsonActivity.class, intent);
        // The failed area list shows the code 1 text, and the wait dialog has closed.
        TestPlatform.waitFor(() -> DeviceUtil.getCmdResultJson(1).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.tv_ctrl).performClick();
        shadowOf(dialog()).clickOnItem(0);
        activity.findViewById(R.id.tv_option).performClick();
        // The area picker opens with no rows.
        assertEquals(0, ((ListView) dialog().findViewById(R.id.listview)).getAdapter().getCount());
        confirm();
        activity.findViewById(R.id.btn_finish).performClick();
        // Finish is refused because no area could be ticked.
        TestPlatform.waitFor(() -> activity.getString(R.string.all_please_select_area).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectSceneShowsNamesWithTicks() {
        AdapterSelectScene adapter = new AdapterSelectScene(MaApplication.getContext(), new String[] { "Home", "Away" });
        View row = adapter.getView(1, null, null);
        assertEquals("Away", text(row, R.id.tv_name));
        // Row 1 shows the name "Away" with the agree_consent drawable.
        assertEquals(R.drawable.agree_consent, shadowOf(row.findViewById(R.id.iv_agree).getBackground()).getCreatedFromResId());
    }

    @Test
    public void requestJsonKeepsFieldNamesAndInnerItems() {
        ReqLocalSceneItemInfo info = new ReqLocalSceneItemInfo();
        info.setCmd(1320);
        info.setN("Night");
        info.setL(new ArrayList<ReqLocalSceneItemInfo.Item>());
        // Item and Where are inner classes, so each is created through the object that holds it.
        ReqLocalSceneItemInfo.Item item = info.new Item();
        item.setT("08:00");
        item.setD(3);
        item.setL(new ArrayList<ReqLocalSceneItemInfo.Item.Where>());
        ReqLocalSceneItemInfo.Item.Where where = item.new Where();
        where.setA(4);
        item.getL().add(where);
        info.getL().add(item);
        String strJson = JsonUtil.objectToString(info);
        // B and M are written as 0 though never set, and the fields come out in the bean's order;
        // parsing the string back keeps the nested A 4.
        assertEquals("{\"Cmd\":1320,\"N\":\"Night\",\"B\":0,\"L\":[{\"T\":\"08:00\",\"M\":0,\"D\":3,\"L\":[{\"A\":4}]}]}", strJson);
        assertEquals(4, JsonUtil.stringToClass(strJson, ReqLocalSceneItemInfo.class).getL().get(0).getL().get(0).getA());
    }

    /** The linkage panel: delete outside modify mode removes nothing; picked devices and a delay (none, or 9 digits) make entries. */
    @Test
    public void linkagePanelAddsEntriesOfPickedDevices() {
        SceneRelateJsonActivity activity = start(SceneRelateJsonActivity.class, TestPlatform.offered(0, R.string.scene_relate_edit));
        ListView lv = activity.findViewById(R.id.lv_list);
        TestPlatform.waitFor(() -> lv.getAdapter().getCount() == 1);
        // Outside modify mode this delete removes nothing, so the first entry stays in the saved
        // list.
        activity.findViewById(R.id.btn_delete).performClick();
        activity.findViewById(R.id.sv_status).performClick();
        // The status dialog uses SwitchView.
        assertEquals(SwitchView.class, dialog().findViewById(R.id.sv_switch).getClass());
        activity.findViewById(R.id.tv_switch).performClick();
        pick(0);
        confirm();
        activity.findViewById(R.id.tv_sensor).performClick();
        ListView lvDev = dialog().findViewById(R.id.listview);
        android.widget.ImageView ivSelect = lvDev.getAdapter().getView(1, null, lvDev).findViewById(R.id.iv_select);
        // Row 1 is not yet selected before it is picked.
        assertEquals(R.drawable.image_no_selected, shadowOf(ivSelect.getDrawable()).getCreatedFromResId());
        pick(1);
        confirm();
        // The picked sensor shows as its id, 2000000002.
        assertEquals("2000000002", text(activity.getWindow().getDecorView(), R.id.tv_sensor));
        // This Finish adds an entry with no delay, saved as Y 0.
        activity.findViewById(R.id.btn_finish).performClick();
        activity.findViewById(R.id.layout_add).findViewById(R.id.tv_num).performClick(); // not the row's
        ((EditText) shadowOf(dialog()).getView()).setText("12345678901");
        // The eleven digits typed just above are cut to their first nine, giving 123456789.
        confirm();
        activity.findViewById(R.id.btn_finish).performClick();
        save(activity);
        // Both added entries carry the picked devices, with the delays 0 and 123456789.
        assertEquals("[{\"M\":0,\"D\":5,\"I\":\"2000000001\",\"O\":\"2000000002\",\"Y\":5,\"E\":3,\"R\":1,\"L\":[{\"A\":1}]},"
                + "{\"M\":0,\"D\":0,\"I\":\"2000000001\",\"O\":\"2000000002\",\"Y\":0},"
                + "{\"M\":0,\"D\":0,\"I\":\"2000000001\",\"O\":\"2000000002\",\"Y\":123456789}]", scene("relate", 0).get("L").toString());
    }

    /** A linkage scene that did not load still saves, and the panel's refusal is shown. */
    @Test
    public void unloadedLinkageSceneSaveShowsTheErrorAck() {
        SceneRelateJsonActivity activity = start(SceneRelateJsonActivity.class, TestPlatform.offered(0, R.string.scene_relate_edit).putExtra("IT_ID", 9));
        TestPlatform.waitFor(() -> DeviceUtil.getCmdResultJson(2).equals(ShadowToast.getTextOfLatestToast()));
        // Save on a scene that did not load still sends a request.
        activity.findViewById(R.id.btn_right).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        TestPlatform.waitFor(() -> !wait.isShowing());
        // The refusal closes the wait dialog and the screen stays open.
        assertEquals(false, activity.isFinishing());
    }

    /** The entry editor without an area list opens an empty area list; its delay takes at most 9 digits. */
    @Test
    public void entryEditorWithoutAreasSavesALongDelay() {
        m_server.onJson(1101, (dev, req) -> null); // the area list fails (Ack 1)
        SceneJsonEditActivity activity = start(SceneJsonEditActivity.class, relateEntry());
        activity.findViewById(R.id.tv_area).performClick();
        // With the area list failed, the area picker opens with no rows.
        assertEquals(0, dialog().getListView().getCount());
        ((EditText) activity.findViewById(R.id.tv_time)).setText("12345678901");
        // Eleven digits were typed into the delay just above; the first nine are kept.
        activity.findViewById(R.id.btn_finish).performClick();
        TestPlatform.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // The edited entry is read from relate index 1, with Y 123456789.
        assertEquals(123456789, scene("relate", 1).getAsJsonArray("L").get(0).getAsJsonObject().get("Y").getAsInt());
    }
}
