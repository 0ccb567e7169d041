/*
 * Drives a RealNewView inside a Robolectric activity and checks what it shows, logs and sends for
 * live play, playback, audio, recording, screenshots, PTZ swipes and taps. What the view does with
 * its surface is seen only through the last message logged under the SmartDefense tag. Each
 * lastLog check therefore has to come after the main looper has run the posted work. setUp gives
 * every test the same view, and the touch and fling helpers build raw MotionEvents that go through
 * dispatchTouchEvent.
 */
package com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.TestPlatform;
import com.smartdefense.R;
import com.tech.struct.StructNetInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNewViewTest {
    private Activity m_activity;
    private RealNewView m_view;
    /**
     * Every click the listener reports, as type and index joined by a comma, in the order they
     * arrive.
     */
    private final List<String> m_listClicks = new ArrayList<>();

    /** As a screen holds the tile: net info of channel 2, a click listener at index 7, a callback. */
    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so the view can be attached and laid out.
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_view = new RealNewView(m_activity);
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain("localhost");
        netInfo.setCh(2);
        m_view.setNetInfo(netInfo);
        m_view.setOnVideoClickListener((type, index) -> m_listClicks.add(type + "," + index), 7);
        m_view.setICallBack((what, num) -> { });
        // The view is attached before idling so that layout and any posted start-up work finish
        // before a test begins.
        m_activity.setContentView(m_view);
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed tasks stay queued until the clock
        // is moved on with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(int id) {
        return m_view.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static String lastLog() {
        // Expects at least one message under the tag; with none, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmartDefense");
        return logs.get(logs.size() - 1).msg;
    }

    private void touch(int action, float x, float y, long s64Down, long s64Time) {
        // Each event keeps the gesture's own downtime next to its event time, so the down, move
        // and up of one gesture belong to the same stream; the metaState is 0.
        MotionEvent event = MotionEvent.obtain(s64Down, s64Time, action, x, y, 0);
        m_view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Three events 10 ms apart, starting at (240,240): down, then a move halfway, then up at the
     * full offset, so a 200 px swipe takes 20 ms.
     */
    private void fling(int s32Dx, int s32Dy) {
        long s64Down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 240, 240, s64Down, s64Down);
        touch(MotionEvent.ACTION_MOVE, 240 + s32Dx / 2, 240 + s32Dy / 2, s64Down, s64Down + 10);
        touch(MotionEvent.ACTION_UP, 240 + s32Dx, 240 + s32Dy, s64Down, s64Down + 20);
        idle();
    }

    @Test
    public void livePlayShowsSpinnerThenFirstFrameAndStopBringsPlayBack() {
        m_view.startRealPlay();
        // runOneTask runs only the next queued task, so the waiting state can be checked before
        // the rest of the start-up work hides the spinner.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, find(R.id.pb_wait).getVisibility());
        assertEquals(View.GONE, find(R.id.btn_play).getVisibility());
        // The label is the channel plus one: setCh(2) shows CH3.
        assertEquals("CH3", text(R.id.tv_show));
        assertEquals("RealSurfaceNew play sub ch 2", lastLog());
        idle();
        assertEquals(View.GONE, find(R.id.pb_wait).getVisibility());
        assertTrue(m_view.isPlay());
        // Switching to the main stream logs a new play for the same channel, and the spinner does
        // not come back.
        m_view.startRealPlayMain();
        idle();
        assertEquals("RealSurfaceNew play main ch 2", lastLog());
        assertEquals(View.GONE, find(R.id.pb_wait).getVisibility());
        m_view.stopPlayReal();
        idle();
        assertEquals(View.VISIBLE, find(R.id.btn_play).getVisibility());
        assertFalse(m_view.isPlay());
    }

    @Test
    public void playbackTimesAndSeekBarFollowTheSurface() {
        m_view.setShowPlaySeekBar();
        // 45296 s is 12*3600 + 34*60 + 56, which is why the start time reads 12:34:56.
        m_view.setWaitReplayTime("1000000001", 0, 0, (short) 2024, (byte) 5, (byte) 6, 45296, 1);
        idle();
        assertEquals("RealSurfaceNew play replay 1000000001 ch 2", lastLog());
        assertEquals(View.GONE, find(R.id.btn_play).getVisibility());
        assertEquals("12:34:56", text(R.id.tv_timeStart));
        assertEquals("12:44:56", text(R.id.tv_timeEnd)); // the stand-in's recordings last 600 s
        // After 300 s the start time has moved on 300 s, and the bar stands at 50, halfway through
        // the 600 s recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertEquals("12:39:56", text(R.id.tv_timeStart));
        assertEquals(50, ((PlaySeekBar) find(R.id.sb_time)).getProgress());
        // An alarm video id goes down the same replay path and is logged with that id in place of
        // the time string.
        m_view.startAlarmVideo("20240506-1");
        idle();
        assertEquals("RealSurfaceNew play replay 20240506-1 ch 2", lastLog());
    }

    @Test
    public void recordShotAudioSilentPauseAndStopGoToTheSurface() {
        // Audio cannot be opened before anything plays.
        assertFalse(m_view.openAudio());
        m_view.startRealPlay();
        idle();
        assertTrue(m_view.openAudio());
        assertTrue(m_view.isAudio());
        // Silent mode both turns audio off and refuses to open it again.
        m_view.setSilent(true);
        assertFalse(m_view.isAudio());
        assertFalse(m_view.openAudio());
        m_view.setSilent(false);
        m_view.closeAudio();
        assertFalse(m_view.isAudio());
        m_view.startRecord();
        assertTrue(m_view.isRecord());
        m_view.stopRecord();
        assertFalse(m_view.isRecord());
        m_view.shotScreen();
        // shotScreen writes exactly one file into the app's external Pictures folder.
        assertEquals(1, m_activity.getExternalFilesDir("Pictures").listFiles().length);
        m_view.setWaitReplayTime("1000000001", 0, 0, (short) 2024, (byte) 5, (byte) 6, 100, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        m_view.pausePlayback();
        String strPaused = text(R.id.tv_timeStart);
        // The pause is proved by letting 10 more seconds pass and finding the start time
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(strPaused, text(R.id.tv_timeStart));
        m_view.stopReplay();
        assertFalse(m_view.isPlay());
    }

    @Test
    public void flingsShowTheirArrowSendTheDirectionThenHideAndStop() {
        m_view.setPtzCtrl(true);
        m_view.startRealPlay();
        idle();
        // Each row holds dx, dy, the arrow that must show and the direction code expected in the
        // log: left 1, right 4, top 3, bottom 2.
        int[][] flings = {{-200, 0, R.id.iv_left, 1}, {200, 0, R.id.iv_right, 4}, {0, -200, R.id.iv_top, 3},
                {0, 200, R.id.iv_bottom, 2}};
        for (int[] fling : flings) {
            fling(fling[0], fling[1]);
            assertEquals(View.VISIBLE, find(fling[2]).getVisibility());
            assertEquals("RealSurfaceNew ptz " + fling[3], lastLog());
        }
        // The last arrow hides on its own after a delay; by then the view has logged ptz 0, which
        // stops the move.
        TestPlatform.waitFor(() -> find(R.id.iv_bottom).getVisibility() == View.GONE);
        assertEquals("RealSurfaceNew ptz 0", lastLog());
    }

    /** PTZ needs a surface and setPtzCtrl(true), and a swipe longer than 120 px. */
    @Test
    public void flingsWithoutPtzOrTooShortMoveNothing() {
        // Three swipes that must each do nothing: one with no surface yet, one without PTZ
        // enabled, then a diagonal of 100 px on each axis.
        fling(-200, 0);
        m_view.startRealPlay();
        idle();
        fling(-200, 0);
        m_view.setPtzCtrl(true);
        fling(-100, 100);
        for (int id : new int[] {R.id.iv_left, R.id.iv_bottom}) {
            assertEquals(View.GONE, find(id).getVisibility());
        }
        // The last message is still the play log from startRealPlay, so any ptz message would have
        // replaced it.
        assertFalse(lastLog().contains("ptz"));
    }

    @Test
    public void tapLongPressAndPlayButtonReportTheirCodes() {
        long s64Down = SystemClock.uptimeMillis();
        // A quick tap reports type 1 and a press held past the long-press delay reports type 2,
        // both with the index 7 from setUp.
        touch(MotionEvent.ACTION_DOWN, 20, 20, s64Down, s64Down);
        touch(MotionEvent.ACTION_UP, 20, 20, s64Down, s64Down + 50);
        touch(MotionEvent.ACTION_DOWN, 20, 20, s64Down + 1000, s64Down + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The play button also reports type 1 and sends the view's broadcast with DATA_VIDEO_PLAY
        // set to true.
        find(R.id.btn_play).performClick();
        assertEquals(List.of("1,7", "2,7", "1,7"), m_listClicks);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(VideoBaseView.BROADCAST_FLAG, intent.getAction());
        assertTrue(intent.getBooleanExtra("DATA_VIDEO_PLAY", false));
        // With the listener removed, a click on the button shows the No video selected toast, and
        // two broadcasts have been sent in all.
        m_view.setOnVideoClickListener(null, 0);
        find(R.id.btn_play).performClick();
        idle();
        assertEquals("No video selected", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
