package com.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.tech.struct.StructNetInfo;

/**
 * A video tile: what a screen holding live or recorded video asks of it.
 */
public abstract class VideoBaseView extends LinearLayout {
    /** The action a tile broadcasts when its play button is pressed (extra DATA_VIDEO_PLAY). */
    public static final String BROADCAST_FLAG = "com.smartdefense.BROADCAST_VIDEO_PLAY";

    /** 0 main stream, 1 sub stream. */
    protected int m_s32VideoStream;

    /** type 1 a click, 2 a long click; index the one given with the listener. */
    public interface OnVideoClickListener {
        void setOnClick(int type, int index);
    }

    public VideoBaseView(Context context) {
        super(context);
    }

    public abstract void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index);

    public abstract void setNetInfo(StructNetInfo netInfo);

    public abstract void setNetManage(long s64NetManage);

    public abstract void startRealPlay();

    public abstract void startRealPlayMain();

    public abstract void stopPlayReal();

    public abstract boolean isPlay();

    public abstract boolean isAudio();

    public abstract boolean openAudio();

    public abstract boolean closeAudio();

    public abstract boolean isRecord();

    public abstract void setShowBorder(boolean isShowBorder);

    public abstract void setPtzCtrl(boolean bIsFlag);

    public abstract void destroy();

    public abstract void setICallBack(ICallBack callback);

    public abstract void shotScreen();

    public abstract void startRecord();

    public abstract void stopRecord();

    public abstract void pausePlayback();

    public abstract void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordType, short s16Year, byte s8Mon,
            byte s8Day, int s32TimeSec, int s32IsNew);

    public abstract void stopReplay();

    public abstract void setSilent(boolean bIsSilent);
}
