/*
 * Tests the device assignment form. The form fills in start and expiry times, takes its location
 * from a simulated GPS fix, sends the form to the stub platform and reports the answer in a toast.
 * setUp starts the platform and clears LocationUtil's static client and cached location, so each
 * test gets its own. A second test checks that an empty user ID is refused and that a device the
 * platform rejects leaves the form open.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.TestPlatform;
import com.google.gson.JsonObject;
import com.smartdefense.R;
import com.stub.PlatformServer;
import com.util.LocationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MaAssignDeviceActivityTest {
    private PlatformServer m_server;

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
        ReflectionHelpers.setStaticField(LocationUtil.class, "s_locationClient", null); // bound to an earlier test's app
        // The cached location is cleared too, so the later wait for a fix cannot pass on an
        // earlier test's value.
        ReflectionHelpers.setStaticField(LocationUtil.class, "s_bdLocation", null);
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    /**
     * Opens the form for the device strDevId, passed as IT_DEV_ID.
     */
    private static MaAssignDeviceActivity start(String strDevId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaAssignDeviceActivity.class)
                .putExtra("IT_DEV_ID", strDevId);
        return Robolectric.buildActivity(MaAssignDeviceActivity.class, intent).setup().get();
    }

    private static String text(MaAssignDeviceActivity activity, int s32Id) {
        return ((TextView) activity.findViewById(s32Id)).getText().toString();
    }

    @Test
    public void assigningSendsTheFormAndReportsTheAnswer() {
        // The main screen is loaded with three devices first; the saved record later carries the
        // alias Shop panel for 1000000002.
        MaMainActivityTest.startWithDevices(Robolectric.buildActivity(MaMainActivity.class).setup().get(), 3);
        // The permission, an enabled GPS provider and a fresh simulated fix give LocationUtil a
        // location to report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.25);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);

        MaAssignDeviceActivity activity = start("1000000002");
        String strOpen = text(activity, R.id.tv_open_time);
        // The first ten characters are yyyy-MM-dd. The year is parsed, raised by one and joined
        // back to the -MM-dd part, so the expiry must fall one year after the open time.
        assertEquals(Integer.parseInt(strOpen.substring(0, 4)) + 1 + strOpen.substring(4, 10),
                text(activity, R.id.tv_expire_time).substring(0, 10));
        activity.findViewById(R.id.tv_open_time).performClick();
        // DatePicker counts months from 0, so month 0 appears as 01 in the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2030, 0, 2);
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(8);
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(30);
        dialog.findViewById(R.id.btn_confirm_time).performClick();
        // Only the text up to the minutes is checked, because the pickers do not set the seconds.
        assertTrue(text(activity, R.id.tv_open_time).startsWith("2030-01-02 08:30:"));
        // Tapping the latitude field asks LocationUtil for a fix, which the test then waits for.
        activity.findViewById(R.id.tv_device_latitude).performClick();
        TestPlatform.waitFor(() -> LocationUtil.getbdLocation() != null); // the fix arrives later
        // This tap comes after the fix is cached; after it the latitude field shows 22.5.
        activity.findViewById(R.id.tv_device_longitude).performClick();
        assertEquals("22.5", text(activity, R.id.tv_device_latitude));
        ((EditText) activity.findViewById(R.id.et_user_id)).setText("user1");
        ((EditText) activity.findViewById(R.id.et_device_contacts1)).setText("Ann");
        // btn_right sends the form, and the screen finishes after the platform accepts it.
        activity.findViewById(R.id.btn_right).performClick();
        TestPlatform.waitFor(activity::isFinishing);
        assertEquals("Device assigned", ShadowToast.getTextOfLatestToast());
        // The server's state is read under its lock, as the other tests read it.
        synchronized (m_server) {
            JsonObject record = m_server.getState().getAsJsonObject("assigned").getAsJsonObject("1000000002");
            assertEquals("Shop panel", record.get("DevAlias").getAsString());
            assertEquals("user1", record.get("DevOwnerId").getAsString());
            assertTrue(record.get("StartTime").getAsString().startsWith("2030-01-02 08:30:"));
            assertEquals("114.25", record.get("Longitude").getAsString());
            assertEquals("Ann", record.get("LinkMan1").getAsString());
        }
        // A form opened for another device starts with the user ID from the last assignment,
        // user1.
        assertEquals("user1", text(start("1000000003"), R.id.et_user_id));
    }

    @Test
    public void anEmptyUserOrAForeignDeviceIsRefused() {
        MaAssignDeviceActivity activity = start("1000000002");
        activity.findViewById(R.id.btn_right).performClick();
        // Idling the main looper is enough here, because no server answer is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User ID cannot be empty", ShadowToast.getTextOfLatestToast());
        // A device ID the platform refuses; the form must stay open after the Failed toast.
        activity = start("1999999999");
        ((EditText) activity.findViewById(R.id.et_user_id)).setText("user1");
        activity.findViewById(R.id.btn_right).performClick();
        TestPlatform.waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
