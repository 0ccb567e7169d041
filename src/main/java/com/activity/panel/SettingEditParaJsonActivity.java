/*
 * Lets the user edit the two values of one numbered host entry (a phone entry or an alarm entry,
 * chosen by the IT_TYPE extra) and send them to the device as JSON. Both values sit in a two-item
 * list shown by the adapter. Tapping a row opens a child editor whose request code is the row
 * index, so onActivityResult writes the returned value back to that index. Save builds a 1924 or
 * 1926 command. The screen closes only when m_handler sees a matching reply with Ack 0, handing
 * back the position and the edited list.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterJsonParaEdit;
import com.bean.DevInfo;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 参数设置 的标准json 设备编辑页面
 * 
 */
public class SettingEditParaJsonActivity extends MaBaseActivity {
	private ListView m_lvList;
	private AdapterJsonParaEdit m_adapter;
	private TextView m_btnSave,textView;
	/**
	 * Holds exactly two entries: index 0 starts as the DevInfo id and index 1 as its name. Rows,
	 * request codes and JSON fields all address these two indexes.
	 */
	private ArrayList m_devInfo;
	private String[] m_paraInfo;
	private String m_settingType;
	private int m_position;
	private int m_offset;
	private long m_s64DevType;
	private int m_s32DevType;
	private int m_count;
	private String m_strDevId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setBackButton();

		m_btnSave = (TextView) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		findViewById(R.id.btn_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any IT_TYPE other than these two makes Save do nothing.
						if (m_settingType.equals("IT_SETTING_TEL")) {
							reqSetPhoneInfo();
							return;
						} else if (m_settingType.equals("IT_SETTING_ALARM")) {
							reqSetAlarmInfo();
							return;
						}

					}
				});
		
		m_devInfo = new ArrayList();
		setTitle(R.string.wireless_remote);
		
		Intent intent = getIntent();
		//Tel
		m_count = intent.getIntExtra("IT_DEV_CH_NUM", -1);
		m_settingType = intent.getStringExtra("IT_TYPE");
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		//Common
		textView = (TextView)findViewById(R.id.ib_left);
		textView.setText(intent.getStringExtra("IT_NEXT_BACK"));
		// Entry number sent as Num in both requests and returned as IT_POSITION on success; -1 if
		// the extra is missing.
		m_position = intent.getIntExtra("IT_POSITION", -1);
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(m_settingType.equals("IT_SETTING_TEL")){
					Intent intent = new Intent();
					// Row 0 goes to the plain value editor. Every other row goes to the area
					// editor opened in non-edit mode, with the same converted text in both AREA
					// and IT_PARA.
					if(position == 0){
						intent.putExtra("IT_PARA", XmlDevice.setDtaValue(m_devInfo.get(position).toString()));
						intent.setClass(
								SettingEditParaJsonActivity.this,
								SettingEditParaActivity.class);
					}else{
						
						intent.putExtra("ISEDIT", false);
						intent.putExtra("AREA",XmlDevice.setBitValue(m_devInfo.get(position).toString()));
						intent.putExtra("IT_PARA", XmlDevice.setBitValue(m_devInfo.get(position).toString()));
						intent.setClass(
								SettingEditParaJsonActivity.this,
								SettingEditParaMaxAreaNewActivity.class);
					}
					intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));
					// The online flag depends only on text length: "12345678" gives true, while
					// "1234567" or an empty entry gives false.
					if (m_devInfo.get(position).toString().length() == 8 ) {
						intent.putExtra("IT_IS_ONLINE", true);
					}else{
						intent.putExtra("IT_IS_ONLINE", false);
					}
					// Using the row index as request code lets onActivityResult route the reply to
					// m_devInfo index 0 or 1.
					startActivityForResult(intent,position);
				}else if(m_settingType.equals("IT_SETTING_ALARM")){
					Intent intent = new Intent();
					intent.putExtra("IT_PARA",
							XmlDevice.setDtaValue(m_devInfo.get(position).toString()));
					intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));					
					intent.setClass(
							SettingEditParaJsonActivity.this,
							SettingEditParaActivity.class);
					startActivityForResult(
							intent,
							position);
				}
			}
		});
		m_s32DevType = intent.getIntExtra("IT_DATA_KEY", 0);
		// These titles replace the one set earlier; other types keep the wireless remote title and
		// leave m_paraInfo null.
		if (m_settingType.equals("IT_SETTING_TEL")){
			setTitle(R.string.setting_phone_number);
			m_paraInfo = getResources().getStringArray(R.array.PhoneInfo);
		}else if(m_settingType.equals("IT_SETTING_ALARM")){
			setTitle(R.string.wireless_waring);
			m_paraInfo = getResources().getStringArray(R.array.SwitchInfo);
		}
		DevInfo info = (DevInfo)intent.getSerializableExtra("IT_HMDATA");
		m_devInfo.add(info.getId());
		m_devInfo.add(info.getName());
		m_adapter = new AdapterJsonParaEdit(
				MaApplication.getContext(), m_devInfo, m_paraInfo,true);
		m_lvList.setAdapter(m_adapter);
		
		NetManage.getSingleton().registerHandler(m_handler);
	}
	
	/**
	 * Runs on the main thread for device JSON replies. Only Cmd 1924 or 1926 is acted on. Ack 0
	 * returns RESULT_OK with the position and the whole list and finishes the screen; any other
	 * Ack only shows a failure tip. Unparseable text or a missing Cmd/Ack is printed and ignored,
	 * and every path returns false.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case NetManage.WHAT_JSON:
			case NetManage.WHAT_JSON_NEW:
				// 接收到设备返回的json内容
				LogUtil.d("CMD_JSON=" + msg.obj);
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					int cmd = jsonObject.getInt("Cmd");
					int ack = jsonObject.getInt("Ack");
					if(cmd == 1924 || cmd == 1926){
						if(ack == 0){//	状态为0表示成功
							ToastUtil.showTips(R.string.all_ctrl_success);
							Intent intent = new Intent();
							intent.putExtra("IT_POSITION", m_position);
							intent.putExtra("IT_HMDATA", m_devInfo);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
						
					}
					return false;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;

			default:
				break;

			}

			return false;
		}
	});
	@Override
	protected void onResume() {
		// Registration repeats on each resume, including after a child editor returns, so the
		// reply to a later Save is handled here.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	/**
	 * 发送告警设置的json
	 */
	public void reqSetAlarmInfo(){
		try {
			JSONObject jObject = new JSONObject();
            jObject.put("Cmd", 1926);
            jObject.put("Id", MaApplication.getCtrlDevId());
            jObject.put("User", "");
            jObject.put("Def", "JSON_HOST_GET_WARNING");
            jObject.put("Num", m_position);
            jObject.put("I", m_devInfo.get(0));
            jObject.put("N", m_devInfo.get(1));
            
             NetManage.getSingleton().reqDeviceJsonNew(jObject.toString().getBytes());
             
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送电话号码设置的json
	 */
	public void reqSetPhoneInfo(){
		// Same pattern as the alarm request, but Cmd 1924 carries the entries as T and M plus
		// DialCount from the IT_DEV_CH_NUM extra.
		try {
			JSONObject jObject = new JSONObject();
            jObject.put("Cmd", 1924);
            jObject.put("Id", MaApplication.getCtrlDevId());
            jObject.put("User", "");
            jObject.put("Def", "JSON_HOST_SET_AREA_TEL");
            jObject.put("Num", m_position);
            jObject.put("DialCount", m_count);
            jObject.put("T", m_devInfo.get(0));
            jObject.put("M", m_devInfo.get(1));
            
             NetManage.getSingleton().reqDeviceJsonNew(jObject.toString().getBytes());
             
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled editors leave the list untouched; request codes other than 0 or 1 change
		// nothing but still refresh the list.
		if(resultCode == RESULT_OK){
			String strResult = data.getStringExtra("IT_PARA");
			String area = data.getStringExtra("AREA");
			data.getIntExtra("IT_POSITION", -1);
			switch (requestCode) {
			case 0:
				// The row 0 editor returns a typed value, and only the part after the "|" is
				// stored as the id; a cleared value is stored as empty text.
				m_devInfo.set(0,XmlDevice.getStrValue(strResult));
				break;
			case 1:
				// A returned AREA containing "BIT" takes priority over IT_PARA for row 1; the value
				// after '|' is kept, as for row 0.
				if(area!=null&&area.contains("BIT")){
					m_devInfo.set(1, XmlDevice.getStrValue(area));
				}
				else{
					m_devInfo.set(1, XmlDevice.getStrValue(strResult));
				}
				break;
			default:
				break;
			}
			// Redraws the rows so the edited text shows; the device is updated only when Save is
			// pressed.
			m_adapter.notifyDataSetChanged();
		}
	}
	
	
}
