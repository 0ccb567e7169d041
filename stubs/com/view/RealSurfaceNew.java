// Stand-in for the native video surface (the device maker's decoder library, not rebuilt here). It
// plays no stream: it keeps the play, record and audio state it is told, logs the PTZ commands it
// would send, saves what it shows on shotScreen, and reports through ICallBack as the device's surface
// does: 0x01 the first frame; for a recording 0x04 its end, then once a second 0x03 the position
// (seconds of the day) and 0x06 the progress in percent.
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class RealSurfaceNew extends SurfaceView {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private ICallBack m_iCallBack;
    private StructNetInfo m_stNetInfo;
    private long m_s64NetManage;
    private boolean m_bIsPlay;
    private boolean m_bIsAudio;
    private boolean m_bIsSilent;
    private boolean m_bIsRecord;
    private boolean m_bIsPause;
    private int m_s32Start;
    private int m_s32Len;
    private int m_s32Pos;

    private final Runnable m_tick = new Runnable() {
        @Override
        public void run() {
            report(0x03, m_s32Start + m_s32Pos);
            report(0x06, m_s32Pos * 100 / m_s32Len);
            if (m_s32Pos++ < m_s32Len) {
                m_handler.postDelayed(this, 1000);
            }
        }
    };

    public RealSurfaceNew(Context context) {
        super(context);
    }

    private void report(int s32What, int s32Num) {
        if (m_iCallBack != null) {
            m_iCallBack.onVideoCallBack(s32What, s32Num);
        }
    }

    private void play(String strWhat) {
        LogUtil.d("RealSurfaceNew play " + strWhat + (m_stNetInfo == null ? "" : " ch " + m_stNetInfo.getCh()));
        stop();
        m_bIsPlay = true;
        m_handler.post(() -> report(0x01, 0));
    }

    private void stop() {
        m_bIsPlay = false;
        m_bIsPause = false;
        m_handler.removeCallbacks(m_tick);
    }

    public void setICallBack(ICallBack callBack) {
        m_iCallBack = callBack;
    }

    public void setNetInfo(StructNetInfo netInfo) {
        m_stNetInfo = netInfo;
    }

    public void setNetManage(long s64NetManage) {
        m_s64NetManage = s64NetManage;
    }

    public void startPlayReal() {
        play("sub");
    }

    public void startPlayRealMain() {
        play("main");
    }

    public void startPlayLocalFile(String strFile) {
        play(strFile);
    }

    /**
     * The StartDevReplay request: plays the recording from Hour:Min:Sec (SecLen is that start again,
     * in seconds of the day). The recording's length is the stand-in's own: the setting
     * replay_seconds, 600 when unset.
     */
    public void setWaitReplayTime(byte[] s8Xml) {
        HashMap<String, String> map;
        try {
            map = XmlDevice.parseThird(XmlDevice.parse(s8Xml));
        } catch (Exception e) {
            LogUtil.e("RealSurfaceNew replay: " + e);
            return;
        }
        play("replay " + XmlDevice.getStrValue(map.get("DevId")));
        m_s32Start = XmlDevice.getS32Value(map.get("Hour")) * 3600 + XmlDevice.getS32Value(map.get("Min")) * 60
                + XmlDevice.getS32Value(map.get("Sec"));
        m_s32Len = getContext().getSharedPreferences("smartdefense", Context.MODE_PRIVATE).getInt("replay_seconds", 600);
        m_s32Pos = 0;
        if (m_s32Len > 0) {
            m_handler.post(() -> report(0x04, m_s32Start + m_s32Len));
            m_handler.post(m_tick);
        }
    }

    public void pausePlayback() {
        m_bIsPause = !m_bIsPause;
        m_handler.removeCallbacks(m_tick);
        if (!m_bIsPause && m_bIsPlay && m_s32Len > 0) {
            m_handler.post(m_tick);
        }
    }

    public void stopPlayReal() {
        stop();
    }

    public void stopPlayback() {
        stop();
    }

    public void stopPlayLocalFile() {
        stop();
    }

    public boolean isPlay() {
        return m_bIsPlay;
    }

    public boolean openAudio() {
        m_bIsAudio = !m_bIsSilent;
        return m_bIsAudio;
    }

    public boolean closeAudio() {
        m_bIsAudio = false;
        return true;
    }

    public boolean isAudio() {
        return m_bIsAudio;
    }

    public void setSilent(boolean bIsSilent) {
        m_bIsSilent = bIsSilent;
        m_bIsAudio = m_bIsAudio && !bIsSilent;
    }

    public void startRecord() {
        m_bIsRecord = m_bIsPlay;
    }

    public void stopRecord() {
        m_bIsRecord = false;
    }

    public boolean isRecord() {
        return m_bIsRecord;
    }

    /** 0 stop, 1 left, 2 down, 3 up, 4 right. */
    public void setPtz(int s32Command) {
        LogUtil.d("RealSurfaceNew ptz " + s32Command);
    }

    /** Saves what the surface shows as a JPEG in the app's pictures folder. */
    public void shotScreen() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File file = new File(getContext().getExternalFilesDir("Pictures"), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtil.e("RealSurfaceNew shot: " + e);
        }
    }

    public void refresh() {
        invalidate();
    }

    public void destroy() {
        stop();
        m_iCallBack = null;
    }
}
