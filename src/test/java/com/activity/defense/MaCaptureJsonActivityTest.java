/*
 * Tests the QR scanner in three modes: adding a device to the admin account, returning a
 * peripheral's wireless ID, and storing a share account. start opens the scanner and creates its
 * preview surface. scan renders text as a QR code and feeds it to the camera as one preview frame.
 * scannedId waits for the confirm dialog and reads the device id it shows. hasDevice and device
 * read the admin account from the stub platform under its lock. Tests chain several scans on one
 * scanner, declining or confirming each dialog, to check that scanning goes on after each answer.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.MaApplication;
import com.TestPlatform;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.smartdefense.R;
import com.stub.PlatformServer;
import com.zxing.camera.CameraManager;

import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MaCaptureJsonActivityTest {
    private PlatformServer m_server;

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
        // The camera permission lets the scanner use the camera. The media info provider gives
        // every data source an empty MediaInfo, so ShadowMediaPlayer accepts any sound the scanner
        // plays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    /** Starts the scanner the way the launcher does and lets its preview surface appear. */
    static MaCaptureJsonActivity start(int s32Mode) {
        // IT_USER_INFO names the account, admin, whose device list the checks read; ACTIVITY_CLASS
        // carries the mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaCaptureJsonActivity.class)
                .putExtra("IT_USER_INFO", "admin").putExtra(MaCaptureJsonActivity.ACTIVITY_CLASS, s32Mode);
        MaCaptureJsonActivity activity = Robolectric.buildActivity(MaCaptureJsonActivity.class, intent).setup().get();
        // Robolectric creates no real surface, so the callback is made by hand; scan needs the
        // camera that is set up after it.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        return activity;
    }

    /** Shows the camera a QR code holding strText: one preview frame, as the one-shot callback gets it. */
    static void scan(String strText) throws Exception {
        // Pending main-looper work runs first, so the camera and its preview callback are in place
        // before the frame.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is held in CameraManager's private m_camera field and is read by reflection.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "m_camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview size, one matrix cell per pixel.
        BitMatrix matrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame: width*height luminance bytes followed by half as many chroma bytes. A
        // 640x480 preview, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Index i maps to column i % width and row i / width. A set cell becomes black (0) and
            // an unset cell white (255). Every chroma byte is 128, the neutral value.
            frame[i] = i >= size.width * size.height ? (byte) 128
                    : matrix.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Clearing the callback afterwards leaves one delivery per scan, as a one-shot callback
        // gives.
        camera.setOneShotPreviewCallback(null);
    }

    /** The device id the confirm dialog shows once the scan is decoded. */
    static String scannedId() {
        // Waits for a showing dialog that has a tv_deviceId view, because an earlier dialog or an
        // alert without that view may still be the latest.
        TestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_deviceId) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_deviceId)).getText().toString();
    }

    static boolean hasDevice(PlatformServer server, String strId) {
        synchronized (server) {
            // Matches a "Id":"strId" pair in the array text, so the quote before the id rules out
            // prefixed ids. For example, hasDevice(server, "1000000012") is false when only
            // THO1000000012 is stored.
            return server.getState().getAsJsonObject("accounts").getAsJsonArray("admin").toString()
                    .contains("\"Id\":\"" + strId + "\"");
        }
    }

    static JsonObject device(PlatformServer server, int s32Index) {
        synchronized (server) {
            // s32Index counts positions in the admin account's device array. Index 3 is the first
            // device added after the three the account starts with.
            return server.getState().getAsJsonObject("accounts").getAsJsonArray("admin").get(s32Index).getAsJsonObject();
        }
    }

    @Test
    public void scanningAQrCodeAddsTheDeviceAndTheListShowsIt() throws Exception {
        ActivityController<MaMainActivity> main = Robolectric.buildActivity(MaMainActivity.class).setup();
        MaMainActivityTest.startWithDevices(main.get(), 3);
        // The main screen is paused and stopped while the scanner runs, then restarted at the end
        // to check that it lists four devices.
        main.pause().stop();
        MaCaptureJsonActivity activity = start(MaCaptureJsonActivity.ACTIVITY_ADD_DEVICE);
        // codes declined first leave neither a device type nor the storage prefix to the next one
        scan("{\"D\":\"1000000009\",\"T\":\"10\"}");
        // The code with a T key brings up an AlertDialog first, and its negative button declines
        // it.
        TestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The Port code and then the bare id follow, each on the same scanner, with the first
        // declined and the second confirmed.
        scan("{\"Id\":\"1000000009\",\"Port\":\"18034\"}");
        scannedId();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        scan("1000000009");
        assertEquals("1000000009", scannedId());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        TestPlatform.waitFor(activity::isFinishing);
        assertTrue(hasDevice(m_server, "1000000009"));
        // DevType 0 on the new device shows it took no type from the declined T code.
        assertEquals(0, device(m_server, 3).get("DevType").getAsLong());
        main.restart().resume();
        MaMainActivityTest.startWithDevices(main.get(), 4);
    }

    @Test
    public void peripheralModeReturnsTheWirelessIdAndShareModeStoresTheAccount() throws Exception {
        MaCaptureJsonActivity activity = start(MaCaptureJsonActivity.ACTIVITY_ADD_PERIPHERAL_DEVICE);
        scan("{\"WlId\":\"A1B2C3\"}");
        TestPlatform.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("A1B2C3", shadowOf(activity).getResultIntent().getStringExtra("IT_WL_ID"));

        activity = start(MaCaptureJsonActivity.ACTIVITY_ADD_SHARE_DEVICE);
        // The account: prefix is dropped, so account:friend stores friend.
        scan("account:friend");
        TestPlatform.waitFor(activity::isFinishing);
        assertEquals("friend", ReflectionHelpers.getStaticField(MaApplication.class, "s_strShareAccount"));
    }

    @Test
    public void theManualButtonAddsATypedId() {
        MaCaptureJsonActivity capture = start(MaCaptureJsonActivity.ACTIVITY_ADD_DEVICE);
        // btn_right opens manual entry in MaAddDeviceActivity, which the test builds from the
        // started intent.
        capture.findViewById(R.id.btn_right).performClick();
        Intent intent = shadowOf(capture).getNextStartedActivity();
        MaAddDeviceActivity activity = Robolectric.buildActivity(MaAddDeviceActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_dev_id)).setText("1000000007");
        activity.findViewById(R.id.btn_right).performClick();
        TestPlatform.waitFor(activity::isFinishing);
        assertTrue(hasDevice(m_server, "1000000007"));
        assertTrue(MaApplication.isUpdateAreaDevList());
    }

    @Test
    public void theCodeFormsModeOneAccepts() throws Exception {
        MaCaptureJsonActivity activity = start(MaCaptureJsonActivity.ACTIVITY_ADD_DEVICE);
        // Each pair holds a code and the id its dialog must show. The codes use the D, Id and
        // DevID JSON keys, and a plain text with the id between dashes, so SD-1000000014-X shows
        // 1000000014.
        String[][] forms = {{"{\"D\":\"1000000011\",\"A\":\"2\"}", "1000000011"},
                {"{\"Id\":\"1000000012\",\"Port\":\"18034\"}", "1000000012"},
                {"{\"DevID\":\"1000000013\"}", "1000000013"}, {"SD-1000000014-X", "1000000014"}};
        for (String[] form : forms) {
            scan(form[0]);
            // form[0] is the assertion message, so a failure names the code that was scanned.
            assertEquals(form[0], form[1], scannedId());
            // Declining each dialog keeps the scanner running for the next code.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        }
        // the auto-storage code (Port 18034) adds its id with the THO prefix
        scan(forms[1][0]);
        scannedId();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        TestPlatform.waitFor(activity::isFinishing);
        assertTrue(hasDevice(m_server, "THO1000000012"));
    }

    @Test
    public void theP2pKindAsksForItsPasswordAndCancelScansOn() throws Exception {
        MaCaptureJsonActivity activity = start(MaCaptureJsonActivity.ACTIVITY_ADD_DEVICE);
        // This D code with T set leads to the password alert. Declining the first alert and
        // scanning the same code again must raise a new alert.
        String strCode = "{\"D\":\"1000000021\",\"T\":\"10\"}";
        scan(strCode);
        TestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        scan(strCode);
        // The test waits for a dialog object other than the one just declined.
        TestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog dialog2 = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert's custom view is the password field itself.
        EditText etPwd = (EditText) shadowOf(dialog2).getView();
        // The space breaks the letters-and-digits rule, so the toast appears and the same dialog
        // is used again for the next attempt.
        etPwd.setText("bad pwd");
        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPlatform.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Letters and digits only", ShadowToast.getTextOfLatestToast());
        etPwd.setText("abc123");
        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPlatform.waitFor(activity::isFinishing);
        // The stored DevType carries T from bit 24 up: 10 << 24 is 167772160.
        assertEquals(10L << 24, device(m_server, 3).get("DevType").getAsLong());
        assertEquals("abc123", device(m_server, 3).get("P2pUserPwd").getAsString());
    }

    @Test
    public void badCodesRefusalsAndTimeouts() throws Exception {
        MaCaptureJsonActivity activity = start(MaCaptureJsonActivity.ACTIVITY_ADD_DEVICE);
        // a device already in the account: the platform's refusal is shown and scanning goes on
        scan("1000000001");
        scannedId();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        TestPlatform.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The platform refused the request (code 01)", ShadowToast.getTextOfLatestToast());
        // no reply: after the timeout the tip shows, also in the background, and scanning goes on
        m_server.close();
        scan("1000000031");
        scannedId();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.btn_positive).performClick();
        // The scanner goes to the background by pausing and losing its surface before the timeout
        // task runs. It is then resumed with the same holder.
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder();
        activity.onPause();
        activity.surfaceDestroyed(holder);
        ((TimerTask) ReflectionHelpers.getField(activity, "m_timeoutTask")).run();
        TestPlatform.waitFor(() -> "Network timeout".equals(ShadowToast.getTextOfLatestToast()));
        activity.onResume();
        activity.surfaceCreated(holder);
        // A-B yields no device id, so the scanner shows the invalid-code toast and finishes.
        scan("A-B");
        TestPlatform.waitFor(activity::isFinishing);
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        // The unanswered request left 1000000031 out of the account.
        assertFalse(hasDevice(m_server, "1000000031"));
    }
}
