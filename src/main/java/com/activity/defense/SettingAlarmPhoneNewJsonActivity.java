/*
 * Shows a device's area alarm phone numbers and redial count, fetched with JSON command 1923
 * through NetManage. Each entry in the reply's "L" array becomes a DevInfo in m_arrayList, with T
 * as its Id and M as its Name, and AdapterWireless displays that list. Tapping a number opens
 * SettingEditParaJsonActivity with the row and the current count. Tapping the count row opens
 * SettingEditParaActivity with request code 0xFFFF. onActivityResult writes either result back
 * into the local list or into the count.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SettingEditParaJsonActivity;
import com.adapter.AdapterWireless;
import com.bean.DevInfo;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingAlarmPhoneNewJsonActivity extends MaBaseActivity
{
	private String m_strDevId;//设备ID
	private long m_s64DevType;//设备类型
	private ListView m_lvList;//电话号码列表项
	private List<DevInfo> m_arrayList;
	private AdapterWireless m_adapter;
	/**
	 * Read from IT_DATA_KEY and passed unchanged to the editor of each number.
	 */
	private int m_s32DevType;//请求参数项
	private String[] m_AlarmType;//报警类型数组
	private int m_count;//电话重拨次数
	private LinearLayout m_lycount;//列表项获取电话重拨次数
	private TextView m_tvcontent;//记录电话重拨次数
	private TextView m_tvTitle;//电话重拨次数字符串
	/**
	 * Sent as the request's Offset. This class never assigns it, so it is always 0.
	 */
	private int m_offset;
	private TextView tv_title;
	private String m_strPreTitle;
	private String tv_title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setBackButton();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.setting_phone);
		tv_title_text = tv_title.getText().toString();
		m_strPreTitle = this.getString(R.string.setting_phone_number);
		m_arrayList = new ArrayList<DevInfo>();
		m_tvTitle = (TextView) findViewById(R.id.tv_titlers);
		m_tvcontent = (TextView) findViewById(R.id.tv_content);
		//重拨次数编辑
		m_lycount = (LinearLayout)findViewById(R.id.ly_count);
		m_lycount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("IT_PARA", XmlDevice.setDtaValue(m_tvcontent.getText().toString()));
				intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));
				intent.setClass(SettingAlarmPhoneNewJsonActivity.this,SettingEditParaActivity.class);
				// onActivityResult treats request code 0xFFFF (no row's position) as the dial count edit.
				startActivityForResult(intent, 0xFFFF);
			}
		});
		// Registered before reqGetAlarmSetting so the 1923 reply reaches m_handler.
		NetManage.getSingleton().registerHandler(m_handler);
		m_AlarmType = getResources().getStringArray(R.array.SwitchInfo);
		Intent intent = getIntent();
		((TextView)findViewById (R.id.ib_left)).setText(intent.getStringExtra( "IT_NEXT_BACK"));
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		m_s32DevType = intent.getIntExtra("IT_DATA_KEY", 0);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				// The area is optional; the AREA extra is added only when the row has one.
				String strAreaTel = m_arrayList.get(position).getArea();
				if (null != strAreaTel)
				{
					intent.putExtra("AREA", XmlDevice.setBitValue(strAreaTel));
				}
				
				intent.putExtra("IT_TYPE", "IT_SETTING_TEL");
				intent.putExtra("IT_DATA_KEY", m_s32DevType);
				intent.putExtra("IT_NEXT_BACK", m_strPreTitle);
				intent.putExtra("IT_POSITION", position);
				// Passes the current count, including any value already edited through the count
				// row.
				intent.putExtra("IT_DEV_CH_NUM", m_count);
				Bundle bundle = new Bundle();
				bundle.putSerializable("IT_HMDATA", m_arrayList.get(position));
				intent.putExtras(bundle);
				intent.setClass(MaApplication.getContext(), SettingEditParaJsonActivity.class);
				// onActivityResult takes the row index from the IT_POSITION extra, not from this
				// request code.
				startActivityForResult(intent, position);
			}
		});
		reqGetAlarmSetting();
		// The adapter wraps m_arrayList itself, so rows the handler appends show up once
		// notifyDataSetChanged is called.
		m_adapter = new AdapterWireless(MaApplication.getContext(), m_arrayList,m_strPreTitle);  
        m_lvList.setAdapter(m_adapter); 
	}
	
	/** 
	 * Handler消息处理
	 */
	private Handler m_handler = new Handler(new Handler.Callback() 
	{

		@Override
		public boolean handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case NetManage.WHAT_JSON:
				case NetManage.WHAT_JSON_NEW:
				{
					LogUtil.d("CMD_JSON="+msg.obj);
					try
					{
						JSONObject jObject = new JSONObject((String)msg.obj);
						int s32Cmd = jObject.getInt("Cmd");
						// Ack is read for every command, so a reply without Ack throws and is
						// dropped by the catch below.
						int s32Ack = jObject.getInt("Ack");

						switch (s32Cmd)
						{
							case 1923:
							{
								if (0 == s32Ack)
								{
									m_count = jObject.getInt("DialCount");
									JSONArray jaParms = jObject.getJSONArray("L");
									DevInfo devObject = null;
									// Entries are added to the existing list without clearing it
									// first.
									for (int s32Count = 0; s32Count < jaParms.length(); s32Count ++)
									{
										JSONObject jTel = jaParms.getJSONObject(s32Count);
										devObject = new DevInfo();
										devObject.setId(jTel.getString("T"));
										devObject.setName(jTel.getString("M"));
										m_arrayList.add(devObject); 
									}
									if(String.valueOf(m_count) != null){
										m_lycount.setVisibility(View.VISIBLE);
										m_tvTitle.setText(R.string.setting_phone_repeat_cnt);
										m_tvcontent.setText(m_count+"");
									}
									m_adapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}
					catch(Exception e) 
					{
						e.printStackTrace();
					}
					break;
				}
			
				default:
				{
					return false;
				}
				
			}

			return false;
		}
		
	});
	/**
	 * 获取报警参数
	 */
	private void reqGetAlarmSetting() 
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("Cmd", 1923);
			jObject.put("Id", m_strDevId);
			jObject.put("User", MaApplication.getAccount());
			jObject.put("Def", "JSON_HOST_GET_AREA_TEL");
			jObject.put("Offset", m_offset);
			String strSend = jObject.toString();
			byte[] ptrSend = strSend.getBytes();
			NetManage.getSingleton().reqDeviceJson(ptrSend);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() 
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			// Defaults to -1 when the editor returns no position.
			int s32Index = data.getIntExtra("IT_POSITION", -1);
			String strData = data.getStringExtra("IT_PARA");
			if(requestCode == 0xFFFF)
			{
				// The edited count goes on as IT_DEV_CH_NUM with the next number saved.
				m_count = XmlDevice.getS32Value(strData);
				m_tvcontent.setText(m_count+"");
			}
			else
			{
				// The editor returns a list holding the number at index 0 and the name at index 1.
				// A new DevInfo built from these replaces the row.
				ArrayList listLogo = (ArrayList) data.getSerializableExtra("IT_HMDATA");
				DevInfo devInfo = new DevInfo();
				devInfo.setId(listLogo.get(0).toString());
				devInfo.setName(listLogo.get(1).toString());
				m_arrayList.set(s32Index, devInfo);
				m_adapter.notifyDataSetChanged();
			}
		}
	}
	
}
