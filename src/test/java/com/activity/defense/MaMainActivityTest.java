/*
 * Checks the launcher's device list against a PlatformServer that TestPlatform.start() brings up
 * before each test and that is closed after it. startWithDevices waits for the adapter to reach
 * the expected count, then lays the RecyclerView out so its row views exist. The first test reads
 * names, ids and online icons from those rows. The second checks which device and extras are
 * chosen when row 1's time defence entry is offered.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MaApplication;
import com.TestPlatform;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaMainActivityTest {
    private PlatformServer m_server;

    @Before
    public void setUp() {
        // A new server for each test, so one test's state changes don't carry into the next.
        m_server = TestPlatform.start();
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    /** Starts the launcher and waits until the stand-in's devices are laid out as rows. */
    static RecyclerView startWithDevices(MaMainActivity activity, int s32Count) {
        RecyclerView rv = activity.findViewById(R.id.rv_devices);
        // Waits for an exact count, so a list that is still filling in, or one with extra rows,
        // keeps waiting rather than passing early.
        TestPlatform.waitFor(() -> rv.getAdapter().getItemCount() == s32Count);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null; the rows read below must fall inside this
        // 480x800 area to have holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    @Test
    public void startShowsTheDevicesOnlineAndOffline() {
        MaMainActivity activity = Robolectric.buildActivity(MaMainActivity.class).setup().get();
        RecyclerView rv = startWithDevices(activity, 3);
        View row0 = rv.findViewHolderForAdapterPosition(0).itemView;
        View row1 = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Home panel", ((TextView) row0.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ID:1000000002", ((TextView) row1.findViewById(R.id.tv_id)).getText().toString());
        // getCreatedFromResId gives the drawable resource the background was loaded from, so the
        // icon is checked by resource id rather than by its pixels.
        int online = shadowOf(((ImageView) row0.findViewById(R.id.iv_image)).getBackground()).getCreatedFromResId();
        int offline = shadowOf(((ImageView) row1.findViewById(R.id.iv_image)).getBackground()).getCreatedFromResId();
        assertEquals(R.drawable.st_eavs, online);
        assertEquals(R.drawable.new_dev_ic_eavs_offline, offline);
    }

    @Test
    public void tappingADeviceOffersItsScreens() {
        Intent intent = TestPlatform.offered(1, R.string.time_defensing);
        // Offering row 1's screen also makes that row's device the application's controlled
        // device.
        assertEquals("1000000002", MaApplication.getCtrlDevId());
        assertEquals(SettingTimeDefenseNewJsonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1000000002", intent.getStringExtra("IT_DEV_ID"));
        assertEquals(1828716544L, intent.getLongExtra("IT_DEV_TYPE", 0));
    }
}
