/*
 * Test helpers that run a PlatformServer in-process and point the app at it, and that poll a
 * condition while draining the main looper. They also drive the launcher's device menu to find out
 * which activity a menu choice starts.
 */
package com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activity.defense.MaMainActivity;
import com.smartdefense.R;

import com.stub.PlatformServer;
import com.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Test helper: the stand-in platform in-process, and waiting for replies on the main looper. */
public class TestPlatform {

    public static PlatformServer start() {
        // The server is created with port 0, and its reported port is then saved with localhost as
        // the platform address, so the app under test connects to this server.
        PlatformServer server = new PlatformServer(0, "stubs/platform-seed.json");
        server.start();
        SharedPreferencesUtil.savePlatform("localhost", server.getPort());
        return server;
    }

    /**
     * Polls every 20 ms for up to 10 s and idles the main looper after each sleep, so replies
     * posted to it get handled; it fails with "timed out" once the deadline passes. The condition
     * is checked first, so a condition that is already true returns at once without idling.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the launcher, opens the screens offered for the device in row s32Row (the app-level
     * ones for -1), picks the one named s32NameId and returns the intent that it starts.
     */
    public static Intent offered(int s32Row, int s32NameId) {
        MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
        // A negative row taps the right title button instead of a device row, which opens the
        // app-level options.
        if (s32Row < 0) {
            main.findViewById(R.id.btn_right).performClick();
        } else {
            RecyclerView rv = main.findViewById(R.id.rv_devices);
            waitFor(() -> rv.getAdapter().getItemCount() > s32Row);
            // Measuring and laying out at 480x800 creates the row views, so
            // findViewHolderForAdapterPosition can return a holder to click.
            rv.measure(480, 800);
            rv.layout(0, 0, 480, 800);
            rv.findViewHolderForAdapterPosition(s32Row).itemView.performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = dialog.getListView();
        // Rows are matched by their tv_option text against the named string resource; the first
        // match is clicked, and the activity it started is returned.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_option);
            if (tv.getText().toString().equals(main.getString(s32NameId))) {
                shadowOf(dialog).clickOnItem(i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("not offered: " + main.getString(s32NameId));
    }
}
