/*
 * Shows one sensor's settings as an editable list and hands the edited map back to the caller.
 * onCreate reads the title, position and label map from the launching Intent. It builds one row
 * for each display label that the map holds with a non-null value. Row clicks open
 * SettingEditParaActivity, using the row index as the request code. onActivityResult writes the
 * returned value into both the row and the shared map. Save returns that map with a Pos entry
 * added.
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
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SettingSingleSensorExActivity extends MaBaseActivity
{
	// 设备标题
	private String m_strTitle;

	// 设备编号
	private int m_s32Position;
	
	// 数据集合
	private HashMap<String, String> m_hmLabel;

	private ListView m_lvSetSingleZoneArea;
	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	/**
	 * m_arrayOption and m_arrayLabel are read as parallel arrays: index i of the label array must
	 * line up with index i of the option array, or a row gets the wrong title or the loop indexes
	 * past the option array.
	 */
	private String m_arrayOption[];
	private String m_arrayLabel[];
	private String m_arraySendLabel[];

	private String m_alarmTypeLocal[];
	private String m_arrayZoneTypeLocal[];
	private AdapterXmlParam m_adapterSimpleXml;
	private List<StructXmlParam> m_listXmlParam;

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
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
		m_hmLabel = (HashMap<String, String>) intent
				.getSerializableExtra("HM_DATA");

		// Without the map there is nothing to list, so the activity closes before any layout is
		// set.
		if (m_hmLabel == null)
		{
			finish();
			return;
		}

		setContentView(R.layout.activity_setting_system);
		setTitle(m_strTitle);
		setBackButton();

		// 加载Icon
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so only the background shows, and the animation is then taken from
		// that background drawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// 设备详细设置
		m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);

		m_arrayZoneTypeLocal = getResources().getStringArray(R.array.SensorType);
		m_alarmTypeLocal = getResources().getStringArray(R.array.SensorAlarmType);

		m_arrayOption = getResources().getStringArray(
				R.array.SingleSensorExOption);
		m_arraySendLabel = getResources().getStringArray(
				R.array.SingleSensorExLabel);
		m_arrayLabel = getResources().getStringArray(
				R.array.DisplaySingleSensorExLabel);

		m_listXmlParam = new ArrayList<StructXmlParam>();

		// A label absent from the map is skipped, and so is one whose value is null, so list
		// positions need not equal array indexes: if label 1 is skipped, label 2 becomes row 1.
		for (int i = 0; i < m_arrayLabel.length; i++)
		{
			if (m_hmLabel.containsKey(m_arrayLabel[i]))
			{
				if (m_hmLabel.get(m_arrayLabel[i])==null)
				{
					continue;
				}
				StructXmlParam structXmlParam = new StructXmlParam();
				structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
				structXmlParam.setOptionName(m_arrayOption[i]);
				structXmlParam.setLabel(m_arrayLabel[i]);
				// Only the Type and Voice rows get selector names, from the sensor type and alarm
				// type resource arrays; other rows get no selector list here.
				if (m_arrayLabel[i].equals("Type"))
					structXmlParam.setSelectorNames(m_arrayZoneTypeLocal);
				else if (m_arrayLabel[i].equals("Voice"))
					structXmlParam.setSelectorNames(m_alarmTypeLocal);
				m_listXmlParam.add(structXmlParam);
			}
		}
		m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSetSingleZoneArea.setAdapter(m_adapterSimpleXml);

		// 设置侦听事件
		m_lvSetSingleZoneArea
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						Intent intent = new Intent(SettingSingleSensorExActivity.this, SettingEditParaActivity.class);
						// Rows of type 3 also pass their position and their selector names, copied
						// into an ArrayList. Other rows pass only the title and current value. In
						// both cases the request code is the list position, which onActivityResult
						// uses to find the row.
						if (m_listXmlParam.get(position).getType() == 3)
						{
							intent.putExtra("POSITION", position);

							intent.putExtra("IT_TITLE", m_listXmlParam.get(position)
									.getOptionName());
							intent.putExtra("IT_HMDATA", new ArrayList<String>(Arrays.asList(
									m_listXmlParam.get(position).getSelectorNames())));
							intent.putExtra("IT_PARA", m_listXmlParam.get(position)
									.getXmlVal());
							startActivityForResult(intent, position);
						}
						else
						{
							// The "Code" row adds TYPE 1 before launching.
							if (m_listXmlParam.get(position).getLabel().equals("Code"))
								intent.putExtra("TYPE", 1);
							
							intent.putExtra("IT_TITLE", m_listXmlParam.get(position)
									.getOptionName());
							intent.putExtra("IT_PARA", m_listXmlParam.get(position)
									.getXmlVal());
							startActivityForResult(intent, position);
						}
					}
				});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Any Err entry is dropped so it does not go back to the caller with the map.
				if (m_hmLabel.containsKey("Err"))
				{
					m_hmLabel.remove("Err");
				}
				// The position is appended to a fixed prefix, so position 3 stores "S32,0,255|3"
				// under Pos.
				m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
				// The edited map goes back to the caller, with this sensor's position.
				setResult(RESULT_OK, new Intent().putExtra("POSITION", m_s32Position).putExtra("HM_DATA", m_hmLabel));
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
			// requestCode is the row index sent at launch. The returned value therefore lands in
			// that row and in the map under the row's label, and the adapter is then told to
			// redraw.
			String strValueFromChild = data.getExtras().getString("IT_PARA");

			m_listXmlParam.get(requestCode).setXmlVal(strValueFromChild);
			m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(),
					strValueFromChild);
			m_adapterSimpleXml.notifyDataSetChanged();
		}
	}

	private void changeState(int s32State)
	{
	}
}
