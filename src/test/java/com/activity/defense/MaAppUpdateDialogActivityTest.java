/*
 * Tests the app update flow: a check against a local update server, the notice that follows, the
 * APK download and install, cancelling, and the cases of no update and no server. setUp starts the
 * stub platform, stores the update stub's address in preferences, and binds a single
 * AppUpdateService instance for the dialogs. checkUpdate runs the wait dialog and returns whatever
 * the check started; startNotice turns that into the notice activity. Each test therefore begins
 * from the same state.
 */
package com.activity.defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MaApplication;
import com.TestPlatform;
import com.service.AppUpdateService;
import com.smartdefense.R;
import com.stub.PlatformServer;
import com.stub.UpdatePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MaAppUpdateDialogActivityTest {
    /**
     * Started fresh for each test; its state is read and changed under its own lock.
     */
    private PlatformServer m_server;
    private Application m_app;

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
        m_app = RuntimeEnvironment.getApplication();
        // Stored before any screen starts, so the first check goes to the update stub.
        setUpdateServer(UpdatePanel.getPort());
        // as on a device, the public folders (Download) lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Android binds the dialog to the service: one service instance, as on a device
        AppUpdateService service = Robolectric.buildService(AppUpdateService.class).create().get();
        // The binder from service.onBind(null) is what any bindService call for that component
        // receives.
        shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, AppUpdateService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    private void setUpdateServer(int s32Port) {
        // commit writes synchronously, so the new address is in place before the next check reads
        // it.
        m_app.getSharedPreferences("smartdefense", 0).edit().putString("update_server", "http://localhost:" + s32Port).commit();
    }

    /** The launcher's "Check for updates": the wait dialog, then what the check started. */
    private Intent checkUpdate() {
        MaAppUpdateDialogActivity wait = Robolectric.buildActivity(MaAppUpdateDialogActivity.class,
                TestPlatform.offered(-1, R.string.soft_update_check)).setup().get();
        // The wait dialog shows this text while the check runs, then finishes.
        assertEquals("Please wait…", ((TextView) wait.findViewById(R.id.tv_text)).getText().toString());
        TestPlatform.waitFor(wait::isFinishing);
        // Returns null when the check started no activity, as noNewVersion and serverDoesNotAnswer
        // expect.
        return shadowOf(m_app).getNextStartedActivity();
    }

    private MaAppUpdateDialogActivity startNotice() {
        Intent intent = checkUpdate();
        // The notice is started with DIALOG_MODE 2; any other mode fails here, before the notice
        // is built.
        assertEquals(2, intent.getIntExtra("DIALOG_MODE", 0));
        return Robolectric.buildActivity(MaAppUpdateDialogActivity.class, intent).setup().get();
    }

    @Test
    public void checkFindsTheNewVersion() {
        MaAppUpdateDialogActivity notice = startNotice();
        assertEquals("Software update", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("A new version is available. Update now?", ((TextView) notice.findViewById(R.id.message)).getText().toString());
    }

    /** At the start the launcher checks without a wait dialog; a newer version opens the notice. */
    @Test
    public void theStartChecksSilently() {
        MaApplication.setIsShowUpdateDialog(false); // as the app starts
        Robolectric.buildActivity(MaMainActivity.class).setup();
        // With the dialog flag off, the main screen starts AppUpdateService instead of showing the
        // wait dialog.
        Intent started = shadowOf(m_app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds the service
        // from that intent and delivers one start command.
        Robolectric.buildService(AppUpdateService.class, started).create().startCommand(0, 1);
        // A one-element array lets the lambda store the intent it finds, because a captured local
        // must be effectively final.
        Intent[] notice = new Intent[1];
        // The notice starts only after the server answers, so the test polls until an activity
        // start shows up.
        TestPlatform.waitFor(() -> (notice[0] = shadowOf(m_app).getNextStartedActivity()) != null);
        assertEquals(2, notice[0].getIntExtra("DIALOG_MODE", 0));
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        MaAppUpdateDialogActivity notice = startNotice();
        // The positive button starts the download; the notice finishes once the install has been
        // started.
        notice.findViewById(R.id.btn_positive).performClick();
        TestPlatform.waitFor(notice::isFinishing);
        Intent install = shadowOf(m_app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's FileProvider authority, as a content URI.
        assertEquals("com.smartdefense.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "new.apk");
        // The new.apk saved in Download must equal target/resources.ap_ byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/resources.ap_")), Files.readAllBytes(apk.toPath()));
        assertEquals(100, ((ProgressBar) notice.findViewById(R.id.pb_update)).getProgress());
    }

    @Test
    public void cancelStopsTheDownload() {
        MaAppUpdateDialogActivity notice = startNotice();
        synchronized (m_server) { // the server holds the APK back until the user has cancelled
            notice.findViewById(R.id.btn_positive).performClick();
            // Both clicks happen while the lock is held, so the cancel comes first. The download
            // then ends with the Failed toast, and no install starts.
            notice.findViewById(R.id.btn_cancel_update).performClick();
        }
        TestPlatform.waitFor(notice::isFinishing);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m_app).getNextStartedActivity());
    }

    @Test
    public void noNewVersion() {
        synchronized (m_server) {
            // With updateVersion set to 2, the check finds nothing newer and starts no activity.
            m_server.getState().getAsJsonObject("update").addProperty("updateVersion", "2");
        }
        assertNull(checkUpdate());
        assertEquals("Already the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDoesNotAnswer() throws Exception {
        // Port 0 picks a free port, and closing the socket at once leaves that port with no
        // listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            setUpdateServer(socket.getLocalPort());
        }
        assertNull(checkUpdate());
        assertEquals("Cannot connect to the update server", ShadowToast.getTextOfLatestToast());
    }
}
