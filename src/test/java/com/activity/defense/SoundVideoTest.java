/*
 * Two tests that use AlarmPanelTestBase's helpers to open screens, wait for rows and toasts and
 * read panel state. The first checks the video status rows and a raw 7026 request sent through
 * NetManage; the second walks the sound and pop-up choices and opens a new activity to show they
 * were stored.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundVideoTest extends AlarmPanelTestBase {

    @Test
    public void videoStatusShowsEachChannelAndReports7026() {
        SettingVideoStatusJsonActivity activity = start(SettingVideoStatusJsonActivity.class, "IT_TITLE", "Video Status");
        ListView lv = activity.findViewById(R.id.lv_video_status_info);
        // The channel rows load asynchronously, so the test waits until three rows are in the
        // list.
        waitForRows(lv, 3);
        assertEquals("video on, recording on", rowText(lv, 0, R.id.tv_content));
        assertEquals("video on, recording off", rowText(lv, 1, R.id.tv_content));
        // The request is sent through the NetManage singleton directly, without any view; the
        // "Done" toast shows that its reply arrived.
        NetManage.getSingleton().reqDeviceJson("{\"Cmd\":7026,\"Ch\":1,\"Record\":1}".getBytes());
        waitForToast("Done");
        // Record index 1 is channel 1 from the request, now stored as 1.
        assertEquals(1, panel("video").getAsJsonArray("Record").get(1).getAsInt());
    }

    private static String text(SettingSoundActivity activity, int s32Id) {
        // Reads a label of the sound screen as plain text.
        return ((TextView) activity.findViewById(s32Id)).getText().toString();
    }

    /** A sound chosen while pop-ups are off is kept back, and stored once a pop-up type is chosen. */
    @Test
    public void soundAndPopupChoicesAreStoredAndShownAgain() {
        SettingSoundActivity activity = Robolectric.buildActivity(SettingSoundActivity.class).setup().get();
        assertEquals("Alarm sound", text(activity, R.id.tv_sound_type));
        activity.findViewById(R.id.tv_popup_type).performClick();
        activity.findViewById(R.id.tv_no_popup).performClick();
        // Choosing no pop-up stores sound type 1 at once.
        assertEquals(1, SharedPreferencesUtil.getSoundType());
        activity.findViewById(R.id.tv_sound_type).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ry_sound_type).getVisibility());
        activity.findViewById(R.id.tv_sound_tip).performClick();
        // The sound chosen while pop-ups are off leaves the stored value at 1.
        assertEquals(1, SharedPreferencesUtil.getSoundType());
        activity.findViewById(R.id.tv_popup_type).performClick();
        activity.findViewById(R.id.tv_popup_tip).performClick();
        // Picking a pop-up type stores the held-back sound type 2 together with pop-up type 2.
        assertEquals(2, SharedPreferencesUtil.getSoundType());
        assertEquals(2, SharedPreferencesUtil.getPopupType());

        // A second activity reads the stored values, so its labels show what was saved and not the
        // first screen's state.
        SettingSoundActivity again = Robolectric.buildActivity(SettingSoundActivity.class).setup().get();
        assertEquals("Prompt tone", text(again, R.id.tv_sound_type));
        assertEquals("Notification only", text(again, R.id.tv_popup_type));
    }
}
