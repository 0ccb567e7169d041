/*
 * Edits one zone's settings as a list and hands the edited map back to the caller. The title,
 * position, zone type and alarm type selector arrays, and the label map all come from the
 * launching Intent. Rows are built for labels present with non-null values, except Bell. Row
 * clicks open SettingEditParaActivity with the row index as the request code. Values from that
 * result and from the adapter's callbacks both go into m_mapLabel under the row's label. Save
 * shows the loading state and returns the position and the map with RESULT_OK.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.smartdefense.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SettingSingleZoneAreaActivity extends MaBaseActivity
{
	// 设备标题
	private String m_strTitle;

	// 设备编号
	private int m_s32Position;
	
	// 数据集合
	private HashMap<String, String> m_mapLabel;

	private ListView m_lvSetSingleZoneArea;
	private Button m_btnSave;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Set on the first Save press so that later presses return early.
	 */
	private boolean m_bIsSaving = false;

	private String m_arrayOption[];
	private String m_arrayLabel[];
	private String m_arraySendLabel[];

	/**
	 * These selector lists come from the caller's Intent, not from resources, so the caller
	 * decides which zone and alarm types each row offers.
	 */
	private String m_arrayAlarmTypeSelectors[];
	private String m_arrayZoneTypeSelectors[];
	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_listXmlParam;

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
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_arrayZoneTypeSelectors = intent.getStringArrayExtra("ZONE_TYPES");
		m_arrayAlarmTypeSelectors = intent.getStringArrayExtra("ALARM_TYPES");
		m_mapLabel = (HashMap<String, String>) intent
				.getSerializableExtra("HM_DATA");

		setContentView(R.layout.activity_setting_system);
		setTitle(m_strTitle);
		setBackButton();

		m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);

		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arraySendLabel = getResources().getStringArray(
				R.array.SingleZoneAreaLabel);
		m_arrayLabel = getResources().getStringArray(
				R.array.DisplaySingleZoneAreaLabel);
		m_arrayOption = getResources().getStringArray(
				R.array.SingleZoneAreaOption);

		m_listXmlParam = new ArrayList<StructXmlParam>();

		// Rows are added in display-label order, and index i of the label and option arrays must
		// match. If the second label is missing from the map, the third label's row becomes list
		// position 1.
		for (int i = 0; i < m_arrayLabel.length; i++)
		{
			if (m_mapLabel.containsKey(m_arrayLabel[i])
					&& m_mapLabel.get(m_arrayLabel[i]) != null
					&& !m_arrayLabel[i].equals("Bell"))
			{

				StructXmlParam structXmlParam = new StructXmlParam();
				structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
				structXmlParam.setOptionName(m_arrayOption[i]);
				structXmlParam.setLabel(m_arrayLabel[i]);
				if (m_arrayLabel[i].equals("Type"))
					structXmlParam.setSelectorNames(m_arrayZoneTypeSelectors);
				else if (m_arrayLabel[i].equals("Voice"))
					structXmlParam.setSelectorNames(m_arrayAlarmTypeSelectors);
				// 设置类型为按钮 Bell
				else if (m_arrayLabel[i].equals("Bell"))
					structXmlParam.setType(2);
				m_listXmlParam.add(structXmlParam);
			}
		}
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSetSingleZoneArea.setAdapter(m_simpleTextAdapter);

		// 设置侦听事件
		m_lvSetSingleZoneArea
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Rows of type 3 also pass their position and selector names. In both
						// branches the list position is the request code, which onActivityResult
						// reads back to find the row.
						if (m_listXmlParam.get(position).getType() == 3)
						{
							Intent intent = new Intent(SettingSingleZoneAreaActivity.this, SettingEditParaActivity.class);
							intent.putExtra("POSITION", position);
							intent.putExtra("IT_TITLE", m_listXmlParam.get(position)
									.getOptionName());
							intent.putExtra("IT_HMDATA", new ArrayList<String>(Arrays.asList(
									m_listXmlParam.get(position)
											.getSelectorNames())));
							intent.putExtra("IT_PARA", m_listXmlParam.get(position)
									.getXmlVal());
							startActivityForResult(intent, position);
						}
						else
						{
							// Rows of type 2 open no editor.
							if (m_listXmlParam.get(position).getType() == 2)
								return;
							Intent intent = new Intent(SettingSingleZoneAreaActivity.this, SettingEditParaActivity.class);
							intent.putExtra("IT_TITLE", m_listXmlParam.get(position)
									.getOptionName());
							intent.putExtra("IT_PARA", m_listXmlParam.get(position)
									.getXmlVal());
							startActivityForResult(intent, position);
						}
					}
				});

		// The adapter reports values changed inside a row. Code 0 with a non-null value stores the
		// value in the map under the label of the row at s32Pos. The row's own value is not
		// updated here.
		m_simpleTextAdapter.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int s32Code, int s32Pos, String strVal)
			{
				if (s32Code == 0 && null != strVal)
					m_mapLabel.put(m_listXmlParam.get(s32Pos).getLabel(),
							strVal);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);

		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_bIsSaving || m_mapLabel == null)
					return;

				m_mapLabel.put("Pos", "S32,0,255|" + m_s32Position);
				m_mapLabel.remove("Pos");
				// The loading state is shown and the flag is set before the result is returned and
				// the activity closes.
				changeState(1);
				m_bIsSaving = true;
				// The edited map goes back to the caller, with this zone's position.
				setResult(RESULT_OK, new Intent().putExtra("POSITION", m_s32Position).putExtra("HM_DATA", m_mapLabel));
				finish();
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
			// requestCode is the row index used at launch, so the returned value updates that row
			// and the map entry under its label before the list redraws.
			String strValueFromChild = data.getExtras().getString("IT_PARA");

			m_listXmlParam.get(requestCode).setXmlVal(strValueFromChild);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(),
					strValueFromChild);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	private void changeState(int s32State)
	{
		// State 0 restores the Save button and stops the animation; state 1 swaps the button for
		// the running loading animation.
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
}
