/*
 * Edits one wireless switch's settings and returns the edited label map to the caller when the
 * back key is pressed. onCreate builds rows for labels present in the launching Intent's map with
 * non-null values. It then appends a type 4 row and a type 12 row that carries the map's Status
 * value. Row clicks open either SettingEditParaActivity or an hour/minute dialog. Both paths write
 * the new value into the row and into m_mapLabel under the row's label, so the map sent back by
 * backToActivity holds every edit made.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.smartdefense.R;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleSwitchEditActivity extends MaBaseActivity
{

	// 设备位置
	private int m_s32Position;

	// 定义数据输入输出结构体
	private HashMap<String, String> m_mapLabel;
	/**
	 * Filled in onCreate with a single Pos entry built from this switch's position.
	 */
	private HashMap<String, String> m_hmOpSend;

	private List<StructXmlParam> m_list;

	private ListView m_lvSimpleSmartSetting;
	private AdapterXmlParam m_simpleTextAdapter;

	private Button m_btnSave;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	// 是否正在保存数据
	private boolean m_bIsSaving = false;

	// 临时存储资源数组
	private String m_arrayOpSendLabel[];
	private String m_arrayLabel[];
	private String m_arraySendLabel[];
	private String m_arrayOption[];
	
	/**
	 * Kept as a field so both dialog buttons can dismiss it and onStop can close it if it is still
	 * showing.
	 */
	private Dialog m_winDialog;

	/**
	 * A new WheelUtil replaces this one each time the dialog opens; the OK handler reads hour and
	 * minute from the latest one.
	 */
	private WheelUtil m_wheelUtil;

	private Handler m_handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			LogUtil.e("CMD = " + msg.what);

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) intent
				.getSerializableExtra("HM_DATA");
		if (m_mapLabel == null)
		{
			finish();
			return;
		}

		setContentView(R.layout.activity_setting_system);
		
		setTitle(R.string.wireless_switch);
		setBackButton();

		m_lvSimpleSmartSetting = (ListView) findViewById(R.id.lv_setting_system);

		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arrayOpSendLabel = getResources().getStringArray(
				R.array.SingleSwitchOperateLabel);
		/**
		 * 临时变量
		 */
		m_arraySendLabel = getResources().getStringArray(
				R.array.SingleSwitchInfoLabel);

		m_arrayLabel = getResources().getStringArray(
				R.array.DisplaySingleSwitchInfoLabel);

		m_arrayOption = getResources().getStringArray(
				R.array.SingleSwitchInfoOption);

		m_list = new ArrayList<StructXmlParam>();

		// Labels missing from the map or mapped to null get no row, so the positions of the
		// appended rows depend on how many labels matched.
		for (int i = 0; i < m_arrayLabel.length; i++)
		{
			// 解析的数据是否包含所需的数据
			if (m_mapLabel.containsKey(m_arrayLabel[i]))
			{
				// 获取的数据是否为空
				if (m_mapLabel.get(m_arrayLabel[i]) == null)
				{
					continue;
				}

				StructXmlParam structXmlParam = new StructXmlParam();

				// 解析数据
				structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
				structXmlParam.setOptionName(m_arrayOption[i]);
				structXmlParam.setLabel(m_arrayLabel[i]);
				m_list.add(structXmlParam);
			}
		}

		// These two rows always follow the label rows; setSwitchStatusXmlVal receives null when
		// the map has no Status key.
		StructXmlParam structXmlParam = new StructXmlParam();
		structXmlParam.setType(4);
		m_list.add(structXmlParam);
		

		structXmlParam = new StructXmlParam();
		structXmlParam.setType(12);
		structXmlParam.setSwitchStatusXmlVal(m_mapLabel.get("Status"));
		m_list.add(structXmlParam);
		

		m_lvSimpleSmartSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_lvSimpleSmartSetting.setAdapter(m_simpleTextAdapter);

		// 设置侦听事件
		m_lvSimpleSmartSetting
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Position 0 opens the text editor only when its row has type 1, using the
						// position as the request code. Positions 1 and 2 open the time dialog
						// with the row's option name as its title. Clicks at any other position do
						// nothing.
						if (position == 0
								&& m_list.get(position).getType() == 1)
						{
							Intent intent = new Intent(SettingSingleSwitchEditActivity.this, SettingEditParaActivity.class);
							intent.putExtra("IT_TITLE", m_list.get(position)
									.getOptionName());
							intent.putExtra("IT_PARA", m_list.get(position)
									.getXmlVal());
							startActivityForResult(intent, position);
						}
						else if (position == 2 || position == 1)
						{
							showUserDialog(m_list.get(position).getOptionName(),position);
						}
					}
				});

		m_hmOpSend = new HashMap<String, String>();
		m_hmOpSend.put("Pos", "S32,0,255|" + m_s32Position);

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);

		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// m_bIsSaving makes later presses return early once a save has started, and
				// changeState(1) hides the button in the meantime.
				if (m_bIsSaving || m_mapLabel == null)
					return;
				m_mapLabel.put("Pos", "S32,0,255|" + m_s32Position);
				m_mapLabel.remove("Pos");
				changeState(1);
				m_bIsSaving = true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 保存设置
		if (resultCode == RESULT_OK)
		{
			String strValueFromChild = data.getExtras().getString("IT_PARA");

			// The request code is the row position set at launch, so the value goes into that row
			// and into the map under the row's label.
			m_list.get(requestCode).setXmlVal(strValueFromChild);
			m_mapLabel.put(m_list.get(requestCode).getLabel(),
					strValueFromChild);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/***********************************************************************
	 * 改变状态 改变保存按钮的状态
	 * 
	 * @param s32State
	 *            0=默认状态 1=读取中
	 */

	private void changeState(int s32State)
	{
		// State 0 stops the animation and shows the Save button again. State 1 hides the button
		// and runs the loading animation in its place. Other values change nothing.
		switch (s32State)
		{
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back key event, not auto-repeats, sends the result; returning false
		// leaves the key to the default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			backToActivity();
		}
		return false;
	}

	/**
	 * Sends back the switch position and the edited map with RESULT_OK whether or not Save was
	 * pressed, then closes the activity.
	 */
	private void backToActivity()
	{
		Intent intent = new Intent();
		intent.putExtra("POSITION", m_s32Position);
		intent.putExtra("HM_DATA", m_mapLabel);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	// 时间选择对话框
	private void showUserDialog(String title, final int position)
	{
		LayoutInflater factory = getLayoutInflater();
		View myView = factory.inflate(R.layout.dialog_hour_minute,
				null);
		
		TextView textView = (TextView) myView.findViewById(R.id.tv_channel);
		
		textView.setText(title);
		
		m_wheelUtil = new WheelUtil(myView);
		
		// Both wheels start at 00:00 rather than at the row's current value.
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();
		
		Button btn_ok = (Button) myView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				m_winDialog.dismiss();
				int hour = m_wheelUtil.gethours();
				int min = m_wheelUtil.getmins();
				// The chosen time is zero-padded after a fixed prefix, so hour 7 and minute 5 give
				// "HMA,5|07:05". That string replaces the row value and the map entry for the
				// row's label.
				String sendString = String.format("HMA,5|"+"%02d:%02d",hour,min);	
				
				m_list.get(position).setXmlVal(sendString);
				m_mapLabel.put(m_list.get(position).getLabel(),sendString);
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		});

		Button btn_no = (Button) myView.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				m_winDialog.dismiss();
			}
		});

		// The dialog is created after the buttons are wired; their handlers read m_winDialog only
		// when clicked, by which time it is set.
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(myView);
		m_winDialog.show();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Closes a dialog left open when the activity stops being visible.
		if (m_winDialog != null && m_winDialog.isShowing())
		{
			m_winDialog.dismiss();
		}
	}
}
