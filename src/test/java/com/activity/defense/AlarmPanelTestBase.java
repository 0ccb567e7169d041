/*
 * Base class for panel screen tests. Before each test it starts a PlatformServer and makes panel
 * 1000000001 the device in use for both the app and NetManage, and after each test it closes the
 * server. Its helpers start a screen with the panel's extras, pass a child screen's result back,
 * read and tap list rows, fill the editor field and wait for a toast.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.TestPlatform;
import com.google.gson.JsonObject;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** The stand-in platform around each test, and the steps the screens' tests share. */
public abstract class AlarmPanelTestBase {
    static final String PANEL = "1000000001";
    PlatformServer m_server;

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
        MaApplication.setCtrlDevId(PANEL); // as MaMainActivity does on tapping the device
        NetManage.getSingleton().setDeviceId(PANEL);
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    /** The stored state of the panel in the stand-in. */
    JsonObject panel(String strKey) {
        // The state is read while holding the server's monitor. If the "alarm" or panel level is
        // missing, this throws; a missing key returns null.
        synchronized (m_server) {
            return m_server.getState().getAsJsonObject("alarm").getAsJsonObject(PANEL).getAsJsonObject(strKey);
        }
    }

    static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(MaApplication.getContext(), cls);
        intent.putExtra("IT_DEV_ID", PANEL);
        intent.putExtra("IT_NEXT_BACK", "Devices");
        // Extras come as name/value pairs after the two fixed ones, and a repeated name overrides
        // an earlier value. An odd count throws on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the screen the caller started for a result, lets act work it, and hands its result back. */
    static <T extends Activity> T runChild(Activity caller, Class<T> cls, Consumer<T> act) {
        // Takes the next activity the caller started for a result and checks that it is the
        // expected class before building it. The result code and intent that act leaves on the
        // child are then delivered back to the caller.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(cls, started.intent).setup().get();
        act.accept(child);
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    static void waitForRows(ListView lv, int s32Count) {
        // Waits until the adapter exists and holds exactly s32Count rows; more rows keep it
        // waiting until the timeout.
        TestPlatform.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == s32Count);
    }

    static String rowText(ListView lv, int position, int s32Id) {
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(s32Id)).getText().toString();
    }

    static void tapRow(ListView lv, int position) {
        // Builds a fresh row view for the click and passes the position as both the position and
        // the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    static void edit(Activity editor, String strText) {
        ((TextView) editor.findViewById(R.id.et_para)).setText(strText);
        editor.findViewById(R.id.btn_right).performClick();
    }

    static void waitForToast(String strText) {
        TestPlatform.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()));
    }
}
