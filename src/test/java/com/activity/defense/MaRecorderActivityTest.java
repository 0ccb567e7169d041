/*
 * Drives the video alarm screen under Robolectric. Location comes from the shadowed
 * LocationManager and addresses from the ShadowPlaces Geocoder. The microphone reads from a
 * ShadowAudioRecord source that counts its reads, and setUp creates the camera surface by hand at
 * 320x240. record() starts a recording, feeds one NV21 frame built by frame(), and stops once the
 * microphone has been read, leaving one .264 file in the upload folder. The upload tests read what
 * the PlatformServer stored through alarm(); the rest check the drawn preview, failed or
 * unreachable uploads, and leaving mid recording.
 */
package com.activity.defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MaApplication;
import com.TestPlatform;
import com.google.gson.JsonObject;
import com.smartdefense.R;
import com.stub.PlatformServer;
import com.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every test in the class runs with Geocoder replaced by ShadowPlaces, so the address text depends
 * only on s_strName.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MaRecorderActivityTest.ShadowPlaces.class)
public class MaRecorderActivityTest {
    private PlatformServer m_server;
    private ActivityController<MaRecorderActivity> m_controller;
    private MaRecorderActivity m_activity;
    /**
     * Counts microphone reads across a test; the recording helpers wait on it to know audio
     * capture is running, and the leaving test checks that it stops growing.
     */
    private final AtomicInteger m_pcmReads = new AtomicInteger();

    /** Android's Geocoder here: every point is on "1 Harbour Road", a place named s_strName if set. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Static, so it outlives a single test; setUp sets it back to null before each one.
         */
        static String s_strName;

        @Implementation
        protected List<Address> getFromLocation(double dLatitude, double dLongitude, int s32Max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Harbour Road");
            address.setFeatureName(s_strName);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
        ShadowPlaces.s_strName = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // This is the cached GPS fix the screen reads when it opens; its coordinates are later
        // checked as text and as the uploaded Latitude.
        setLocation(31.2345671, 121.4737011);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                m_pcmReads.incrementAndGet();
                SystemClock.sleep(20);
                return size;
            }
        });
        // The activity is built only after the permissions, location and audio source are in
        // place, because setup() runs onCreate through onResume.
        m_controller = Robolectric.buildActivity(MaRecorderActivity.class).setup();
        m_activity = m_controller.get();
        SurfaceView sv = m_activity.findViewById(R.id.sf_camera);
        SurfaceHolder holder = sv.getHolder();
        // Robolectric does not create the surface by itself, so each registered callback is told
        // of a surface sized 320x240, the same size as the frames that frame() builds.
        for (SurfaceHolder.Callback callback : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 240);
        }
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    private static Location gpsFix(double dLatitude, double dLongitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(dLatitude);
        location.setLongitude(dLongitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void setLocation(double dLatitude, double dLongitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix(dLatitude, dLongitude));
    }

    private String text(int s32Id) {
        return ((TextView) m_activity.findViewById(s32Id)).getText().toString();
    }

    private void click(int s32Id) {
        m_activity.findViewById(s32Id).performClick();
        // Runs the main looper's queued work, so the click's effects are in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapMap(float fDx) {
        View map = m_activity.findViewById(R.id.map_baidu);
        // Sends a single ACTION_UP at the map's centre, shifted fDx pixels to the right; fDx 0
        // taps the centre itself.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f + fDx, map.getHeight() / 2f, 0));
    }

    /** Taps stop while the screen still offers it; a late countdown may have stopped the recording already. */
    private void stop() {
        // Flushes pending main thread work first, so the clickability check sees any countdown
        // step that has already run.
        shadowOf(Looper.getMainLooper()).idle();
        if (m_activity.findViewById(R.id.iv_start).isClickable()) {
            click(R.id.iv_start);
        }
    }

    /** A 320x240 NV21 preview: bright in its top left quarter, dark elsewhere, grey colour. */
    private static byte[] frame() {
        // NV21 has a full-size luma plane followed by interleaved V and U at a quarter of the
        // pixel count each, giving 320*240*3/2 = 115200 bytes.
        byte[] data = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < data.length; i++) {
            int x = i % 320;
            int y = i / 320;
            // Bytes from 76800 onwards are chroma and get the neutral 128, so the image is grey.
            // In the luma plane, byte 320*10+5 is x 5, y 10 and gets 200, while byte 320*200+300
            // is x 300, y 200 and gets 40.
            data[i] = (byte) (i >= 320 * 240 ? 128 : x < 160 && y < 120 ? 200 : 40);
        }
        return data;
    }

    /** Records one preview frame with the microphone running, and returns the clip. */
    private File record() {
        click(R.id.btn_record);
        m_activity.findViewById(R.id.iv_start).performClick();
        // Queued behind the start, so the frame goes in before the fake clock's countdown can stop.
        new Handler(Looper.getMainLooper()).post(() -> m_activity.onPreviewFrame(frame(), null));
        shadowOf(Looper.getMainLooper()).idle();
        // Audio is read on another thread at about 20 ms a read, so more than two reads means
        // capture has run for a while before stop.
        TestPlatform.waitFor(() -> m_pcmReads.get() > 2);
        stop();
        // Exactly one .264 file must be in the upload folder, so a clip left by an earlier
        // recording in the same test would fail this.
        File[] files = new File(FileUtil.getUpLoadPath()).listFiles((dir, name) -> name.endsWith(".264"));
        assertEquals(1, files.length);
        return files[0];
    }

    private JsonObject alarm() {
        // Reads the server's state while holding its monitor; get(0) throws when no alarm has been
        // stored yet, so callers first wait for the screen to finish.
        synchronized (m_server) {
            return m_server.getState().getAsJsonObject("videoAlarm").getAsJsonArray("alarms").get(0).getAsJsonObject();
        }
    }

    @Test
    public void theMapShowsTheLocationTheTappedPointAndThePlace() {
        // The fix from setUp is 31.2345671,121.4737011, and the screen's six-decimal text for it
        // is not a plain rounding of those values, so the expected string is the exact screen
        // output.
        TestPlatform.waitFor(() -> text(R.id.tv_coordinate).equals("Coordinates: 31.234568,121.473702"));
        assertEquals("Address: 1 Harbour Road", text(R.id.tv_address));

        setLocation(22.5, 114.1);
        // The location button rereads the cached fix, which was just changed to 22.5,114.1.
        click(R.id.btn_location);
        TestPlatform.waitFor(() -> text(R.id.tv_coordinate).equals("Coordinates: 22.5,114.1"));

        tapMap(50);
        // A tap 50 pixels right of centre moves the longitude to 114.10026 plus one more digit;
        // the latitude pattern accepts 22.5 or a form like 22.5000001, to allow for rounding in
        // the last digit.
        TestPlatform.waitFor(() -> text(R.id.tv_coordinate).matches("Coordinates: 22\\.50*1?,114\\.10026\\d"));

        ShadowPlaces.s_strName = "City Museum";
        // A tap at the centre looks the place up again, now with a feature name, which is shown in
        // brackets after the address line.
        tapMap(0);
        TestPlatform.waitFor(() -> text(R.id.tv_address).equals("Address: 1 Harbour Road(City Museum)"));
    }

    /** With no fix cached, the screen gets the next one that comes. */
    @Test
    public void withoutACachedFixTheNextOneIsShown() {
        TestPlatform.waitFor(() -> text(R.id.tv_coordinate).startsWith("Coordinates: 31.2"));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With no cached fix, the button's request can only be answered by a new fix, which
        // simulateLocation supplies after the click.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(R.id.btn_location);
        shadowOf(manager).simulateLocation(gpsFix(22.5, 114.1));
        TestPlatform.waitFor(() -> text(R.id.tv_coordinate).equals("Coordinates: 22.5,114.1"));
    }

    @Test
    public void recordingWritesAnH264ClipFromTheCamera() throws Exception {
        click(R.id.btn_record);
        // Entering record mode shows btn_right and hides tv_left_ba; once the recording is done,
        // tv_left_ba is shown again.
        assertEquals(View.VISIBLE, m_activity.findViewById(R.id.btn_right).getVisibility());
        assertEquals(View.GONE, m_activity.findViewById(R.id.tv_left_ba).getVisibility());
        click(R.id.btn_right);

        byte[] clip = Files.readAllBytes(record().toPath());
        // The clip opens with the Annex B start code 00 00 00 01 and the NAL header byte 0x67 of
        // an H.264 sequence parameter set, so the file is a raw H.264 stream.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, java.util.Arrays.copyOf(clip, 5));
        assertEquals("Recording complete", text(R.id.btn_record));
        assertEquals(View.VISIBLE, m_activity.findViewById(R.id.tv_left_ba).getVisibility());
    }

    @Test
    public void anAlarmWithAClipUploadsItAndCloses() throws Exception {
        // Waits for the fix first, so the alarm carries the location from setUp, which is checked
        // as Latitude below.
        TestPlatform.waitFor(() -> text(R.id.tv_coordinate).startsWith("Coordinates: 31.2"));
        File clip = record();
        click(R.id.btn_upload);
        // The screen closes itself once the upload has gone through; only after that does alarm()
        // find a stored alarm.
        TestPlatform.waitFor(() -> m_activity.isFinishing());

        JsonObject alarm = alarm();
        assertEquals("admin", alarm.get("Account").getAsString());
        assertEquals("1915", alarm.get("Event").getAsString());
        assertEquals("31.2345671", alarm.get("Latitude").getAsString());
        // The Video field holds the clip's bytes in Base64; they are decoded here with flags 0 and
        // compared byte for byte with the file.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Base64.decode(alarm.get("Video").getAsString(), 0));
        assertEquals(100, ((ProgressBar) m_activity.findViewById(R.id.pb_upload)).getProgress());
        assertEquals("100%", text(R.id.tv_upload));
        assertEquals("Video uploaded", ShadowToast.getTextOfLatestToast());
        // Closing after an alarm has turned alarm popups back on in the application.
        assertTrue(MaApplication.isShowAlarmDialog());
    }

    @Test
    public void anAlarmWithoutAClipReportsAndCloses() {
        click(R.id.btn_upload);
        // Right after the upload tap the record button is locked, so a recording can't start while
        // the alarm is being sent.
        assertFalse(m_activity.findViewById(R.id.btn_record).isClickable());
        TestPlatform.waitFor(() -> m_activity.isFinishing());
        // Without a clip the toast reads "Alarm sent" rather than "Video uploaded", and the server
        // still gets the alarm event.
        assertEquals("Alarm sent", ShadowToast.getTextOfLatestToast());
        assertEquals("1915", alarm().get("Event").getAsString());
        assertTrue(MaApplication.isShowAlarmDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFrameIsCroppedRotatedAndStampedWithTheTime() {
        click(R.id.btn_record);
        m_activity.findViewById(R.id.iv_start).performClick();
        // Queued behind the start, so the frame goes in before the fake clock's countdown can stop.
        new Handler(Looper.getMainLooper()).post(() -> m_activity.onPreviewFrame(frame(), null));
        shadowOf(Looper.getMainLooper()).idle();

        View video = m_activity.findViewById(R.id.ys_video);
        // The view is given 240x180, so the pixel coordinates below land on its drawing.
        video.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        video.layout(0, 0, 240, 180);
        Bitmap bitmap = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(bitmap));
        // The preview's top left quarter (x 70..159 of the 180 wide crop) turns to the top right.
        assertEquals(200, Color.red(bitmap.getPixel(180, 45)));
        // The top left, the bottom right and a point just below the middle line at y 91 are all
        // dark, so only the top right quarter holds the bright area.
        assertEquals(40, Color.red(bitmap.getPixel(60, 45)));
        assertEquals(40, Color.red(bitmap.getPixel(180, 135)));
        assertEquals(40, Color.red(bitmap.getPixel(100, 91)));
        int s32Stamped = 0;
        // Counts pixels with red 235 in the top left strip, x 2 to 119 and y 2 to 17, where the
        // time is stamped. More than 50 shows that text was drawn there, without checking its
        // exact shape.
        for (int x = 2; x < 120; x++) {
            for (int y = 2; y < 18; y++) {
                s32Stamped += Color.red(bitmap.getPixel(x, y)) == 235 ? 1 : 0;
            }
        }
        assertTrue(s32Stamped > 50);
        // Stops the recording started above, so its microphone thread does not keep running after
        // the test.
        stop();
    }

    @Test
    public void anUploadThatCannotConnectLeavesTheScreenOpen() throws Exception {
        int s32Closed;
        // Binding port 0 gets a free port from the system; closing the socket straight away leaves
        // that port with no listener, so the upload's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            s32Closed = socket.getLocalPort();
        }
        // The OneKeyAlarm reply has result 0 and points the clip upload at localhost on that port,
        // which has no listener.
        m_server.onXml("OneKeyAlarm", request -> PlatformServer.replyXml(request, 0,
                PlatformServer.element("Ip", PlatformServer.str("localhost"))
                        + PlatformServer.element("Port", PlatformServer.s32(s32Closed))));
        record();
        click(R.id.btn_upload);
        // iv_more turning invisible marks the end of the sending step; the sleep and idle after it
        // let any late failure handling reach the main thread before the checks.
        TestPlatform.waitFor(() -> m_activity.findViewById(R.id.iv_more).getVisibility() == View.INVISIBLE);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(m_activity.isFinishing());
        assertEquals(View.GONE, m_activity.findViewById(R.id.pb_upload).getVisibility());
        // The latest toast is still the one from finishing the recording, so neither upload
        // message was shown.
        assertEquals("Recording complete", ShadowToast.getTextOfLatestToast());
    }

    /** Leaving during a recording: its countdown ends on a closed screen, the microphone stops, alarm popups return. */
    @Test
    public void leavingWhileRecordingStopsTheRecording() throws Exception {
        click(R.id.btn_record);
        // Holding the main queue holds the countdown at its first second until the screen is gone.
        synchronized (Looper.getMainLooper().getQueue()) {
            click(R.id.iv_start);
            // Pause, stop and destroy run while the queue is held, so the screen is gone before
            // the countdown's next step can run.
            m_controller.pause().stop().destroy();
        }
        // The waits give the countdown and the audio thread time to react; read counts taken 100
        // ms apart must be equal, which shows the microphone has stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int s32Reads = m_pcmReads.get();
        Thread.sleep(100);
        assertEquals(s32Reads, m_pcmReads.get());
        assertTrue(MaApplication.isShowAlarmDialog());
    }

    @Test
    public void aFailedAlarmCanBeSentAgain() {
        // With result code 1 the alarm request counts as failed on the screen's side.
        m_server.onXml("OneKeyAlarm", request -> PlatformServer.replyXml(request, 1, ""));
        click(R.id.btn_upload);
        TestPlatform.waitFor(() -> m_activity.findViewById(R.id.iv_more).getVisibility() == View.INVISIBLE);
        // After the failure the upload, record and location buttons are all enabled again, so the
        // alarm can be sent again.
        for (int s32Id : new int[]{R.id.btn_upload, R.id.btn_record, R.id.btn_location}) {
            assertTrue(m_activity.findViewById(s32Id).isClickable());
        }
        assertFalse(m_activity.isFinishing());
    }
}
