/*
 * Lets the user edit or create one timed arming entry, made of a start time, a target system
 * status and a seven-day week mask, and hands it back to the caller as an activity result. Intent
 * extras decide the mode: a position of -1 seeds a new entry from the current clock, and any other
 * position loads the entry from the TimeDefencesPara extra. The hour/minute wheel, the three
 * status circles and the week dialog all work on m_hmData, whose index 0 holds the time, 1 the
 * status and 2 the week mask. Save returns that list tagged "EDIT", and delete returns only
 * "DELETE" with the position.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.bean.TimeDefencesPara;
import com.smartdefense.R;
import com.tech.custom.CallBackListener;
import com.util.DeviceUtil;
import com.util.WheelUtil;
import com.view.CircleAndTextView;

import java.util.ArrayList;
import java.util.Calendar;

public class SettingTimeDefenseJsonNbNewEditActivity extends MaBaseActivity {
	private static final String IT_PARA = "IT_PARA";
	private static final String IT_DEV_TYPE = "IT_DEV_TYPE";
	private static final String IT_HMDATA = "IT_HMDATA";
	private static final String IT_POSITION = "IT_POSITION";

	/**
	 * Always three slots: time text, status, and a week mask of seven '0'/'1' characters (or a
	 * StringBuilder after the week dialog).
	 */
	private ArrayList m_hmData;

	private WheelUtil m_wheelUtil;

	private Button m_btnSave;

	private TextView tv_title;

	private LinearLayout m_lyStatus;
	private TextView m_tvWeek;// 星期

	private String[] m_SatausLabel;// 状态文本

	private String[] m_weekLabel;// 周文本

	/**
	 * Index into m_SatausLabel: 0 disarm, 1 stay, 2 arm. It is written back into slot 1 of
	 * m_hmData on save, replacing the label text.
	 */
	private int m_Status;// 系统状态

	private String m_selectText;

	/**
	 * One flag per weekday, in the order of the Weekdays array; it is also the checked-state array
	 * the week dialog edits.
	 */
	private boolean[] m_bIsWeek;

	private ImageView m_ivLoading;// loading
	private AnimationDrawable m_loadAnim;

	private Context m_context;

	/**
	 * The value -1 marks a new entry, so the seeded defaults are used instead of the
	 * TimeDefencesPara extra.
	 */
	private int m_position;

	private long m_s64DevType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = MaApplication.getContext();
		LayoutInflater factor = getLayoutInflater();
		View view = factor.inflate(R.layout.item_time_new_defence, null);
		setContentView(view);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.all_edit);
		m_hmData = new ArrayList();
		m_SatausLabel = new String[] { getString(R.string.all_system_disarm), getString(R.string.all_system_stay),
				getString(R.string.all_system_arm) };
		Intent intent = this.getIntent();
		m_position = intent.getIntExtra(IT_POSITION, -1);
		m_s64DevType = intent.getLongExtra(IT_DEV_TYPE, 0);
		TimeDefencesPara timePara = (TimeDefencesPara) getIntent().getSerializableExtra(IT_HMDATA);

		// Reading the extra only when a position was passed avoids dereferencing a missing
		// TimeDefencesPara for new entries.
		if (m_position != -1) {
			m_hmData.add(timePara.getT());
			m_hmData.add(timePara.getS());
			m_hmData.add(timePara.getW());
		} else {
			Calendar g_Calendar = Calendar.getInstance();
			int hour = g_Calendar.get(Calendar.HOUR_OF_DAY);
			int min = g_Calendar.get(Calendar.MINUTE);
			m_hmData.add(hour + ":" + min);
			m_hmData.add(m_SatausLabel[0]);
			m_hmData.add("1111111");
		}

		// The time text must have the form "H:M" with numeric parts; without a colon, the index 1
		// lookup throws before the wheel is built.
		String hour = m_hmData.get(0).toString().split(":")[0];
		String min = m_hmData.get(0).toString().split(":")[1];
		m_wheelUtil = new WheelUtil(view, Integer.parseInt(hour), Integer.parseInt(min));
		m_wheelUtil.initHourMinute();

		// 删除
		findViewById(R.id.tv_time_del).setOnClickListener(m_onClickListener);

		// 星期选择
		m_weekLabel = getResources().getStringArray(R.array.Weekdays);
		findViewById(R.id.tv_week).setOnClickListener(m_onClickListener);
		m_tvWeek = (TextView) findViewById(R.id.tv_week_text);
		String strWeekLabel = m_hmData.get(2).toString();
		char[] strWeek = strWeekLabel.toCharArray();
		m_bIsWeek = new boolean[7];
		String WeekText = null;
		// For example, the mask "1010000" sets flags 0 and 2 and shows their two labels joined by
		// a comma. A mask with no '1' leaves the text null, which shows as empty.
		for (int i = 0; i < strWeek.length; i++) {
			if (String.valueOf(strWeek[i]).equals("1")) {
				m_bIsWeek[i] = true;
				if (WeekText != null) {
					WeekText = WeekText + "," + m_weekLabel[i];
				} else {
					WeekText = m_weekLabel[i];
				}
			} else {
				m_bIsWeek[i] = false;
			}
			m_tvWeek.setText(WeekText);
		}

		// 状态选择
		m_lyStatus = (LinearLayout) findViewById(R.id.ly_status);
		for (int i = 0; i < 3; i++) {
			CircleAndTextView ctv = new CircleAndTextView(m_context);
			// The initial highlight and m_Status come from matching the stored status text against
			// the labels. Only a tap sets m_selectText.
			if (m_hmData.get(1).toString().equals(m_SatausLabel[i])) {
				m_Status = i;
				ctv.init(m_SatausLabel[i], 1, m_SatausLabel.length);
			} else {
				ctv.init(m_SatausLabel[i], 0, m_SatausLabel.length);
			}
			m_lyStatus.addView(ctv);
			// A tap records the chosen index and label, then posts a message whose what is that
			// index so the handler can redraw the highlight.
			ctv.setCallBackListener(new CallBackListener() {
				@Override
				public void onVideoCallBack(int what, int num, String text) {
					m_Status = num;
					m_selectText = text;
					m_handlerUI.sendEmptyMessage(num);
				}
			});
		}

		// Panels that DeviceUtil.checkIsGsm6DPanel accepts get no delete action, so the screen can
		// only save.
		if (DeviceUtil.checkIsGsm6DPanel(m_s64DevType)) {
			findViewById(R.id.tv_time_del).setVisibility(View.GONE);
		}

		setBackButton();
		// 保存
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(m_onClickListener);

		// progressBar
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared and the animation is set as the background, so getBackground yields
		// the AnimationDrawable that changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.btn_right:
				Bundle bundle = new Bundle();
				// Slot 1 becomes the status index here, and slot 2 is rebuilt from m_bIsWeek, so a
				// mask stored by the dialog is overwritten.
				m_hmData.set(0, getTime());
				m_hmData.set(1, m_Status);
				m_hmData.set(2, getWeekString());
				bundle.putSerializable(IT_HMDATA, m_hmData);
				intent.putExtra(IT_PARA, "EDIT");
				intent.putExtra(IT_POSITION, m_position);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_time_del:
				intent.putExtra(IT_PARA, "DELETE");
				intent.putExtra(IT_POSITION, m_position);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_week:
				dialogWeek();
				break;
			}
		}
	};

	/**
	 * Zero-pads each part from the wheel, so 7 hours and 5 minutes give "07:05".
	 */
	public String getTime() {
		return ((m_wheelUtil.gethours() < 10) ? ("0" + m_wheelUtil.gethours()) : String.valueOf(m_wheelUtil.gethours()))
				+ ":"
				+ ((m_wheelUtil.getmins() < 10) ? ("0" + m_wheelUtil.getmins()) : String.valueOf(m_wheelUtil.getmins()));
	}

	private void dialogWeek() {
		new AlertDialog.Builder(this).setTitle(R.string.setting_select_week)// 设置标题
				.setMultiChoiceItems(m_weekLabel, m_bIsWeek, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						m_bIsWeek[which] = isChecked;
					}
				}).setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StringBuilder pushString = new StringBuilder();
						String WeekText = null;
						// Rebuilds both the label text and the mask from the flags. For example,
						// only Monday and Wednesday set, at indexes 0 and 2, gives "1010000".
						for (int j = 0; j < m_bIsWeek.length; j++) {
							if (m_bIsWeek[j]) {
								if (WeekText != null) {
									WeekText = WeekText + "," + m_weekLabel[j];
								} else {
									WeekText = m_weekLabel[j];
								}
								pushString.append("1");
							} else {
								pushString.append("0");
							}
							m_tvWeek.setText(WeekText);
							m_hmData.set(2, pushString);
						}
					}
				}).create().show();
	}

	// 获取星期
	private String getWeekString() {
		// Builds the seven-character mask from the flags, e.g. all set gives "1111111", matching
		// the default used for new entries.
		String strWeek = "";
		for (int i = 0; i < m_bIsWeek.length; i++) {
			if (m_bIsWeek[i]) {
				strWeek += "1";
			} else {
				strWeek += "0";
			}
		}
		return strWeek;
	}

	/**
	 * 状态改变事件
	 */
	private Handler m_handlerUI = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The what value matches m_Status for the latest tap, because the callback sets
			// m_Status before sending the message.
			if (msg.what == m_Status) {
				for (int i = 0; i < 3; i++) {
					// Every circle is re-initialised, with 1 for the one whose label equals the
					// tapped text and 0 for the rest, then redrawn.
					if (m_selectText.equals(m_SatausLabel[i])) {
						((CircleAndTextView) m_lyStatus.getChildAt(i)).init(m_SatausLabel[i], 1, m_SatausLabel.length);
					} else {
						((CircleAndTextView) m_lyStatus.getChildAt(i)).init(m_SatausLabel[i], 0, m_SatausLabel.length);
					}
					((CircleAndTextView) m_lyStatus.getChildAt(i)).invalidate();
				}
			}
			return false;
		}
	});

	/**
	 * type 操作状态 1：显示加载动画，隐藏保存按钮 2：停止加载动画，显示保存按钮
	 * 
	 * @param type
	 */
	private void changeState(int type) {
		// Any value other than 1 or 2 leaves the views unchanged.
		switch (type) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
