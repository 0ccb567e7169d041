/*
 * Tests an alarm panel's password screens, using the start, row, editor and toast helpers of
 * AlarmPanelTestBase, its PANEL device, and the panel state it exposes through panel(). Edits on
 * the group screen are checked in the saved centre state. The menus are checked by the Intents
 * their rows start, and by the rows shown when the type has 0x6C in its top byte.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.panel.SettingEditParaActivity;
import com.google.gson.JsonObject;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest extends AlarmPanelTestBase {

    @Test
    public void alarmCentreMainNumberIsEditedAndSaved() {
        SettingPasswordGroupJsonActivity activity = start(SettingPasswordGroupJsonActivity.class);
        ListView lv = activity.findViewById(R.id.lv_setting_system);
        // Rows are read only after waitForRows sees all five of them.
        waitForRows(lv, 5);
        assertEquals("075500000001", rowText(lv, 0, R.id.tv_content));
        tapRow(lv, 1);
        // Row 1 can't be edited; tapping it only shows the "Not supported" toast.
        waitForToast("Not supported");
        tapRow(lv, 0);
        SettingEditParaActivity editor = runChild(activity, SettingEditParaActivity.class, e -> edit(e, "075599999999"));
        assertEquals("Main alarm phone", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.btn_right).performClick();
        waitForToast("Done");
        JsonObject center = panel("center");
        assertEquals("075599999999", center.get("MainTel").getAsString());
        // Saving writes the new number and leaves the other centre fields at their values, Code
        // 1234 and CheckTime 30.
        assertEquals("1234", center.get("Code").getAsString());
        assertEquals(30, center.get("CheckTime").getAsInt());
    }

    @Test
    public void refusedRequestShowsTheAckText() {
        Intent intent = new Intent(MaApplication.getContext(), SettingPasswordGroupJsonActivity.class).putExtra("IT_DEV_ID", "1000000002");
        // Both the Intent and NetManage name device 1000000002 instead of PANEL. The screen then
        // shows the text that getCmdResultJson gives for 2, and the list stays empty.
        NetManage.getSingleton().setDeviceId("1000000002");
        SettingPasswordGroupJsonActivity activity = Robolectric.buildActivity(SettingPasswordGroupJsonActivity.class, intent).setup().get();
        waitForToast(DeviceUtil.getCmdResultJson(2));
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_setting_system)).getAdapter().getCount());
    }

    private static Intent openRow(Activity menu, int position) {
        ListView lv = menu.findViewById(R.id.lv_setting);
        tapRow(lv, position);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void passwordMenuOpensEachScreenAndA6cPanelHasOnlyUserPasswords() {
        SettingPasswordJsonActivity menu = start(SettingPasswordJsonActivity.class);
        // The full menu has four rows; row 2 opens the main user screen for PANEL, with "System
        // Password" as its IT_NEXT_BACK text.
        assertEquals(4, ((ListView) menu.findViewById(R.id.lv_setting)).getAdapter().getCount());
        Intent intent = openRow(menu, 2);
        assertEquals(SettingMainUserPasswordJsonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PANEL, intent.getStringExtra("IT_DEV_ID"));
        assertEquals("System Password", intent.getStringExtra("IT_NEXT_BACK"));

        // With a type that has 0x6C in its top byte, the menu shrinks to the single "User
        // Password" row and passes the type on to the screen it opens.
        Intent intent6c = new Intent(MaApplication.getContext(), SettingPasswordJsonActivity.class).putExtra("IT_DEV_TYPE", 0x6CL << 24);
        SettingPasswordJsonActivity menu6c = Robolectric.buildActivity(SettingPasswordJsonActivity.class, intent6c).setup().get();
        ListView lv6c = menu6c.findViewById(R.id.lv_setting);
        assertEquals(1, lv6c.getAdapter().getCount());
        assertEquals("User Password", rowText(lv6c, 0, R.id.tv_title));
        assertEquals(0x6CL << 24, openRow(menu6c, 0).getLongExtra("IT_DEV_TYPE", 0));
    }

    @Test
    public void userPasswordListsTheGroupsAndOpensOne() {
        NetManage.getSingleton().setDeviceId("1000000002"); // the device of the screen before
        SettingUserJsonPasswordActivity activity = start(SettingUserJsonPasswordActivity.class);
        ListView lv = activity.findViewById(R.id.lv_setting);
        waitForRows(lv, 2);
        assertEquals("Password Group1", rowText(lv, 1, R.id.tv_list));
        // Although NetManage holds device 1000000002, the opened group screen is given PANEL as
        // IT_DEV_ID.
        Intent intent = openRow(activity, 1);
        assertEquals(SettingPasswordGroupJsonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PANEL, intent.getStringExtra("IT_DEV_ID"));
    }

    @Test
    public void emptyPasswordScreensOpen() {
        for (Class<? extends Activity> cls : new Class[] {SettingWebPasswordJsonActivity.class,
                SettingaAdminPasswordActivity.class, SettingMainUserPasswordJsonActivity.class}) {
            // These screens only have to open: each start must return an activity without
            // throwing.
            assertNotNull(start(cls));
        }
    }
}
