/*
 * Hosts a live-video panel: an inflated layout with a lazily created RealSurfaceNew, a play
 * button, a progress spinner, a border, direction arrows, time labels and a seek bar. Callers and
 * the surface's callback change the screen only by posting message codes through setView to one
 * Handler bound to the thread that constructs the view. Playback, audio, record and screenshot
 * calls go to the surface only once initSurface has created it on the first play, replay or
 * local-file request. A fling sends a PTZ command and shows an arrow, and a daemon Timer task
 * later hides the arrow and sends PTZ 0.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smartdefense.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RealNewView extends VideoBaseView implements GestureDetector.OnGestureListener
{
	/**
	 * Source of the channel number; getCh and the PLAY_SUB and PLAY_MAIN cases read it without a
	 * null check, so setNetInfo must come before them.
	 */
	private StructNetInfo m_stNetInfo;
	private LinearLayout m_layoutTime;

	private VideoBaseView.OnVideoClickListener m_onVideoClickListener;
	private ICallBack m_iCallBack;
	private ImageButton m_btnPlay;
	private ImageView m_ivBox;
	private PlaySeekBar m_seekBar;
	private RealSurfaceNew m_realSurface;
	private LinearLayout m_layoutReal;
	private Context m_context;
	private TextView m_tvCh;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	private ProgressBar m_progressBar;
	/**
	 * Gates fling-driven PTZ; it is written only by the setPtzCtrl overloads.
	 */
	private boolean m_bIsCanPtz;
	private boolean m_bIsShowBorder;

	private GestureDetector m_detector;
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;
	/**
	 * Last num reported by the surface callback; setICallBack passes it to each newly set
	 * callback, and it is 0 before any report.
	 */
	private int m_s32Num;
	private int m_s32VideoListenerIndex;
	private int m_s32What;
	/**
	 * m_task and m_timer are read and replaced only while holding this view's monitor:
	 * setHiddenTime swaps in a new pair and HiddenTask clears it.
	 */
	private HiddenTask m_task;
	private Timer m_timer;

	public static final int MAX_PTZ_STEP = 500 * 10;
	/**
	 * Each arrow code shows exactly one of the four arrows and hides the other three;
	 * IMAGE_ALL_GONE hides all four.
	 */
	public static final int IMAGE_LEFT_SHOW = 0x15;
	public static final int IMAGE_RIGHT_SHOW = 0x16;
	public static final int IMAGE_TOP_SHOW = 0x17;
	public static final int IMAGE_BOTTOM_SHOW = 0x18;
	public static final int IMAGE_ALL_GONE = 0x14;

	/**
	 * Codes posted through setView; the handler also takes 0x00, 0x01, 0x3, 0x4 and 0x06, which
	 * arrive as the what values of surface callbacks.
	 */
	public static final int PROGRESS_BAR_VISIBLE = 0x41;
	public static final int PROGRESS_BAR_GONE = 0x42;
	public static final int BUTTON_PLAY_GONE = 0x43;
	public static final int BUTTON_PLAY_VISIBLE = 0x44;
	public static final int VIDEO_NO_SOURCE = 0x45;
	public static final int TEXT_SHOW_CLEAR = 0x46;
	public static final int TEXT_SHOW_CH = 0x47;
	public static final int IMAGE_BOX_VISIBLE = 0x48;
	public static final int IMAGE_BOX_GONE = 0x49;
	public static final int PLAY_SUB = 0x4a;
	public static final int PLAY_MAIN = 0x4b;

	private Handler m_handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// While not playing, only the spinner is shown; while playing, the play button is
			// shown with background alpha 0xbf, that is 191 of 255, about 75 percent opaque.
			case 0x00:
				if(!isPlay())
				{
					m_progressBar.setVisibility(View.VISIBLE);
				}
				else
				{
					m_btnPlay.setVisibility(View.VISIBLE);
					m_btnPlay.getBackground().setAlpha(0xbf);// (0~255)透明值
				}
				break;
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case TEXT_SHOW_CLEAR:
				break;
			case TEXT_SHOW_CH:
				break;
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			// Creating the surface here means it is built and added to the layout on the handler's
			// thread. The label is 1-based: channel 0 shows "CH1".
			case PLAY_SUB:
				initSurface();
				m_realSurface.startPlayReal();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int s32Ch = m_stNetInfo.getCh();
				m_tvCh.setText("CH" + (s32Ch + 1));
				break;
			case PLAY_MAIN:

				initSurface();
				m_realSurface.startPlayRealMain();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int s32Ch1 = m_stNetInfo.getCh();
				m_tvCh.setText("CH" + (s32Ch1 + 1));
				break;
			// The value getdata returns is not used, so this case only hides the spinner and
			// button and swaps the black background set in initSurface for transparent.
			case 0x01:
				getdata(msg.arg1);
				m_progressBar.setVisibility(View.GONE);
				m_btnPlay.setVisibility(View.GONE);
				m_realSurface.setBackgroundResource(android.R.color.transparent);
				break;
			case 0x3:
			{
				// Splits seconds into h:m:s; for arg1 3725, the hour is 1, the minute is
				// (3725-3600)/60 = 2 and the second is 3725%60 = 5, giving "01:02:05". Hours above
				// 99 print with more digits.
				int s32Hour = msg.arg1 / 3600;
				int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
				int s32Sec = msg.arg1 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
			}
				break;
			case 0x4:
			{
				int s32Hour = msg.arg1 / 3600;
				int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
				int s32Sec = msg.arg1 % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
			}
				break;
			case 0x06:
				m_seekBar.setProgress(msg.arg1);
				break;
			default:
				break;
			}
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	});

	/**
	 * Runs on the Timer thread. It only posts through setView and setPtz, then releases itself so
	 * the next setHiddenTime starts fresh; a task that a newer setHiddenTime has replaced leaves
	 * the new task and timer alone.
	 */
	private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			// These two posts run even when a newer task has replaced this one; the check below
			// skips only the cleanup.
			setView(RealNewView.IMAGE_ALL_GONE);
			setPtz(0);
			synchronized(RealNewView.this)
			{
				if(m_task != this)
				{
					return;
				}
				if(m_task != null)
				{
					m_task.cancel();
					m_task = null;
				}
				if(m_timer != null)
				{
					// Cancelling from inside its own task is allowed and lets the timer's daemon
					// thread end once this run returns.
					m_timer.cancel();
					m_timer = null;
				}
			}
		}

	}

	/**
	 * No surface is created here. The layout is inflated with a null root, so the MATCH_PARENT
	 * params passed to addView at the end set its size.
	 */
	public RealNewView(Context context)
	{
		super(context);
		m_context = context;
		m_detector = new GestureDetector(getContext(), this);
		View viewReal = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar)viewReal.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout)viewReal.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout)viewReal.findViewById(R.id.layout_time);
		m_btnPlay = (ImageButton)viewReal.findViewById(R.id.btn_play);
		m_ivBox = (ImageView)viewReal.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar)viewReal.findViewById(R.id.sb_time);
		m_tvCh = (TextView)viewReal.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView)viewReal.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView)viewReal.findViewById(R.id.tv_timeEnd);

		m_progressBar.setVisibility(View.GONE);
		m_ivLeft = (ImageView)viewReal.findViewById(R.id.iv_left);
		m_ivRight = (ImageView)viewReal.findViewById(R.id.iv_right);
		m_ivTop = (ImageView)viewReal.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView)viewReal.findViewById(R.id.iv_bottom);
		m_btnPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Code 1 means tap and code 2 means long press, each with the index stored by
				// setOnVideoClickListener; the gesture callbacks below send the same codes.
				if(m_onVideoClickListener != null)
				{
					m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
				}
				else
				{
					ToastUtil.showTips(R.string.toast_tip);
				}
				// Sent whether or not a listener is set.
				sendBroadcast(true);
			}
		});
		m_btnPlay.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if(m_onVideoClickListener != null)
				{
					m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
				}
				// Consuming the long click keeps the plain click handler from also firing.
				return true;
			}
		});
		addView(viewReal, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index)
	{
		m_onVideoClickListener = onVideoClickListener;
		m_s32VideoListenerIndex = s32Index;
	}

	/**
	 * Always enqueued, even on the handler's own thread, so several setView calls take effect in
	 * order after the caller returns.
	 */
	public void setView(int what)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}

	public void setView(int what, int arg1)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.sendToTarget();
	}

	public void refresh()
	{
		if(m_realSurface != null)
		{
			m_realSurface.refresh();
		}
	}

	@Override
	public void setNetInfo(StructNetInfo netInfo)
	{
		// Kept even without a surface so that initSurface can apply it when it creates one.
		m_stNetInfo = netInfo;
		if(m_realSurface != null)
		{
			m_realSurface.setNetInfo(netInfo);
		}
	}

	@Override
	public void setNetManage(long s64NetManage)
	{
		// The value is not kept here, so it reaches only a surface that already exists.
		if(m_realSurface != null)
		{
			m_realSurface.setNetManage(s64NetManage);
		}
	}

	public int getCh()
	{
		return m_stNetInfo.getCh();
	}

	/**
	 * 播放实时视频
	 */
	@Override
	public void startRealPlay()
	{
		// Stores the stream choice in the inherited field: 1 here, 0 in startRealPlayMain.
		m_s32VideoStream = 1;
		// The first call leaves creating and starting the surface to the handler; later calls
		// start it directly on the caller's thread and post only the UI changes.
		if(m_realSurface == null)
		{
			setView(PLAY_SUB);
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_realSurface.startPlayReal();
		}
	}
	/**
	 * 播放实时视频主码流
	 */
	@Override
	public void startRealPlayMain()
	{
		m_s32VideoStream = 0;
		if(m_realSurface == null)
		{
			setView(PLAY_MAIN);
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_realSurface.startPlayRealMain();
		}
	}

	/**
	 * 正在播放
	 */
	@Override
	public boolean isPlay()
	{
		if(m_realSurface == null)
		{
			return false;
		}
		return m_realSurface.isPlay();
	}

	/**
	 * 判断是否打开声音
	 */
	@Override
	public boolean isAudio()
	{
		if(m_realSurface == null)
		{
			return false;
		}
		return m_realSurface.isAudio();
	}

	/**
	 * 打开声音
	 */
	@Override
	public boolean openAudio()
	{
		if(m_realSurface == null)
		{
			return false;
		}
		return m_realSurface.openAudio();
	}

	/**
	 * 关闭声音
	 */
	@Override
	public boolean closeAudio()
	{
		if(m_realSurface == null)
		{
			return false;
		}
		return m_realSurface.closeAudio();
	}

	/**
	 * 停止播放
	 */
	@Override
	public void stopPlayReal()
	{
		// Does nothing unless playing, so the play button and spinner keep their state otherwise.
		if(m_realSurface == null || !m_realSurface.isPlay())
		{
			return;
		}
		m_realSurface.stopPlayReal();
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
		setView(TEXT_SHOW_CH);
	}

	/**
	 * 显示边框
	 * 
	 * @param isShowBorder
	 */
	@Override
	public void setShowBorder(boolean isShowBorder)
	{
		m_bIsShowBorder = isShowBorder;
		if(isShowBorder)
		{
			setView(IMAGE_BOX_VISIBLE);
		}
		else
		{
			setView(IMAGE_BOX_GONE);
		}
	}

	public void setHidText()
	{
		setView(TEXT_SHOW_CLEAR);
	}

	/**
	 * 是否显示播放按钮
	 * 
	 * @param bIsFlag
	 */
	public void setShowPlayButton(boolean bIsFlag)
	{
		if(bIsFlag)
		{
			setView(BUTTON_PLAY_VISIBLE);
		}
		else
		{
			setView(BUTTON_PLAY_GONE);
		}
	}

	/**
	 * 是否显示边框
	 */
	public boolean isShowBorder()
	{
		return m_bIsShowBorder;
	}

	/**
	 * 是否正在录像
	 */
	@Override
	public boolean isRecord()
	{
		if(m_realSurface != null)
		{
			return m_realSurface.isRecord();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to the detector. onDown returns true so that the detector receives the
		// rest of each gesture and can report taps and flings.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		if(m_onVideoClickListener != null)
		{
			m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		if(m_onVideoClickListener != null)
		{
			m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Flings are consumed even when no surface exists or PTZ is off, so nothing else handles
		// them.
		if(m_realSurface == null)
		{
			return true;
		}
		if(!m_bIsCanPtz)
		{
			return true;
		}
		// Horizontal travel is checked first, with a threshold of 120 px. A drag from x=300 to
		// x=100 gives 200 and command 1 with the left arrow; a diagonal beyond 120 on both axes
		// counts as horizontal. Right is 4, up is 3, down is 2, and smaller moves return false.
		int s32Ptz = 0;
		if((e1.getX() - e2.getX()) > 120)
		{
			s32Ptz = 1;
			setPtz(s32Ptz);
			setView(IMAGE_LEFT_SHOW);
			// After 1000 ms, HiddenTask hides the arrow and sends PTZ 0.
			setHiddenTime(1000);
			return true;
		}
		else if((e1.getX() - e2.getX()) < -120)
		{
			s32Ptz = 4;
			setPtz(s32Ptz);
			setView(IMAGE_RIGHT_SHOW);
			setHiddenTime(1000);
			return true;
		}
		if((e1.getY() - e2.getY()) > 120)
		{
			s32Ptz = 3;
			setPtz(s32Ptz);
			setView(IMAGE_TOP_SHOW);
			setHiddenTime(1000);
			return true;
		}
		else if((e1.getY() - e2.getY()) < -120)
		{
			s32Ptz = 2;
			setPtz(s32Ptz);
			setView(IMAGE_BOTTOM_SHOW);
			setHiddenTime(1000);
			return true;
		}
		return false;
	}

	public void setPtz(int s32Command)
	{
		if(m_realSurface != null)
		{
			m_realSurface.setPtz(s32Command);
		}
	}

	/**
	 * Uses the same monitor as HiddenTask. Each call replaces any pending task, so only the latest
	 * fling's delay counts, and a new daemon Timer is built because a cancelled Timer cannot
	 * schedule again.
	 */
	private synchronized void setHiddenTime(int s32Time)
	{
		if(m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	@Override
	public void setPtzCtrl(boolean bIsFlag)
	{
		m_bIsCanPtz = bIsFlag;
	}

	public void setPtzCtrl(boolean bIsFlag, int s32CtrlStep)
	{
		m_bIsCanPtz = bIsFlag;
	}

	private void sendBroadcast(boolean isPlay)
	{
		Intent intent = new Intent();
		intent.putExtra("DATA_VIDEO_PLAY", isPlay);
		// BROADCAST_FLAG comes from the base class; receivers read the play state from the
		// "DATA_VIDEO_PLAY" extra.
		intent.setAction(BROADCAST_FLAG);
		m_context.sendBroadcast(intent);
	}

	@Override
	public void destroy()
	{
		if(m_realSurface != null)
		{
			m_realSurface.destroy();
		}
	}

	public void initSurface()
	{
		// Does nothing if the surface exists. A new surface starts black until a 0x01 callback,
		// and it gets the stored net info only if setNetInfo has already run.
		if(m_realSurface == null)
		{
			m_realSurface = new RealSurfaceNew(m_context);
			m_realSurface.setBackgroundResource(R.color.black);
			if(m_stNetInfo != null)
			{
				m_realSurface.setNetInfo(m_stNetInfo);
			}
			m_layoutReal.addView(m_realSurface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			m_realSurface.setICallBack(new ICallBack()
			{
				@Override
				public void onVideoCallBack(int what, int num)
				{
					m_s32What = what;
					m_s32Num = num;
					// Surface codes map straight onto the handler cases, with num as arg1.
					setView(what, num);
					// Passes the report on through the callback set by setICallBack, which must
					// already be non-null when the surface first reports.
					setICallBack(m_iCallBack);
				}
			});
		}
	}

	/**
	 * 设置数据回调
	 */
	@Override
	public void setICallBack(ICallBack callback)
	{
		m_iCallBack = callback;
		// Invokes the new callback at once with what 1 and the last stored num.
		m_iCallBack.onVideoCallBack(1, m_s32Num);
	}

	public void setShowProgressBar(boolean bIsFlag)
	{
		if(bIsFlag)
		{
			setView(PROGRESS_BAR_VISIBLE);
		}
		else
		{
			setView(PROGRESS_BAR_GONE);
		}
	}

	/**
	 * 截屏
	 */
	@Override
	public void shotScreen()
	{
		if(m_realSurface != null)
		{
			m_realSurface.shotScreen();
		}
	}

	/**
	 * 开始录像
	 */
	@Override
	public void startRecord()
	{
		if(m_realSurface != null)
		{
			m_realSurface.startRecord();
		}
	}

	/**
	 * 停止录像
	 */
	@Override
	public void stopRecord()
	{
		if(m_realSurface != null)
		{
			m_realSurface.stopRecord();
		}
	}

	/**
	 * 暂停播放
	 */
	@Override
	public void pausePlayback()
	{
		if(m_realSurface != null)
		{
			m_realSurface.pausePlayback();
		}
	}

	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordType, short s16Year, byte s8Mon, byte s8Day,
			int s32TimeSec, int s32IsNew)
	{
		// Unlike startRealPlay, this creates the surface and changes the button on the caller's
		// thread, so it has to be called on the UI thread.
		initSurface();
		if(m_realSurface != null)
		{
			int s32hour = s32TimeSec / 3600;
			int s32min = (s32TimeSec - s32hour * 3600) / 60;
			// For 3725 seconds this gives 1 h, 2 min and 5 s; SecLen still carries the full 3725.
			int s32sec = s32TimeSec - s32hour * 3600 - s32min * 60;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("DevId", XmlDevice.setStrValue(strDevId));
			map.put("Channel", XmlDevice.setS32Value(s32Ch));
			map.put("Year", XmlDevice.setS32Value(s16Year));
			map.put("Month", XmlDevice.setS32Value(s8Mon));
			map.put("Day", XmlDevice.setS32Value(s8Day));
			map.put("Hour", XmlDevice.setS32Value(s32hour));
			map.put("Min", XmlDevice.setS32Value(s32min));
			map.put("Sec", XmlDevice.setS32Value(s32sec));
			map.put("SecLen", XmlDevice.setS32Value(s32TimeSec));
			map.put("RecordType", XmlDevice.setS32Value(s32RecordType));
			map.put("New", XmlDevice.setS32Value(s32IsNew));
			// XmlDevice builds the request bytes from the "Pat" and "StartDevReplay" names and
			// this map.
			byte[] s8Date = XmlDevice.setSimplePara("Pat", "StartDevReplay", map);
			m_realSurface.setWaitReplayTime(s8Date);
			m_btnPlay.setVisibility(View.GONE);
		}
	}

	public void startAlarmVideo(String strAlarmId)
	{
		initSurface();
		if(m_realSurface != null)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("DevId", XmlDevice.setStrValue(strAlarmId));
			// Alarm replay sends only the id and record type 0x01, with no date or time fields.
			map.put("RecordType", XmlDevice.setS32Value(0x01));
			byte[] s8Date = XmlDevice.setSimplePara("Pat", "StartDevReplay", map);
			m_realSurface.setWaitReplayTime(s8Date);
			m_btnPlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void stopReplay()
	{
		if(m_realSurface != null)
		{
			m_realSurface.stopPlayback();
		}
	}

	public void startPlayLocalFile(String strFile)
	{
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		// initSurface just ran, so the surface exists here without a null check.
		m_realSurface.startPlayLocalFile(strFile);
	}

	public void stopPlayLocalFile()
	{
		if(m_realSurface != null)
		{
			m_realSurface.stopPlayLocalFile();
		}
	}

	public void setShowPlaySeekBar()
	{
		// Only shows the time row; nothing in this class hides it again.
		m_layoutTime.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSilent(boolean bIsSilent)
	{
		if(m_realSurface != null)
		{
			m_realSurface.setSilent(bIsSilent);
		}
	}

	public int getdata(int cmd)
	{
		// Returns its argument unchanged.
		return cmd;
	}
}
