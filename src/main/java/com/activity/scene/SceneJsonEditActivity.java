/*
 * Edits one scene relation for a device. It fills its fields from intent extras, lets the user
 * change arm type, area, bypass entries, devices and three event switches through dialogs and
 * toggles, and sends the result to the device as a JSON command. At start, initdata reads the
 * extras and initData decodes the bypass and event masks into labels and switch states, while
 * reqAreaList asks the device for its areas. m_handler fills m_AreaName and m_AreaId from the
 * reply and handles the save reply sent by reqsavescene. changeState shows the wait dialog before
 * each request, and the handler dismisses it on every message it receives.
 */
package com.activity.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneJsonEditActivity extends MaBaseActivity{
	
	private String m_strDevId;//设备ID
	private long m_s64DevType;//设备型号值
	/**
	 * Wait dialog shown by changeState(1) before each request and dismissed by the handler on any
	 * incoming message.
	 */
	private LoadingDialog m_dialogWait;
	private Context m_context;
	private SimpleAdapter m_simpleAdapter;
	private List<Map<String, Object>> m_listMap;
	private ListView m_list;
	private List<Integer> m_arrayIconIndex;
	
	private ImageView m_igEvent1,m_igEvent2,m_igEvent3;
	private TextView m_tvTime,m_tvArmType,m_tvArea,m_tvDev,m_tvDevs,m_tvBypass;
	/**
	 * The three event fields hold 0 or 1, one per switch; m_s32Event is the 3-bit mask from the
	 * intent, and m_A is the area ID that is sent and matched against the area list.
	 */
	private int m_s32Event1,m_s32Event2,m_s32Event3,m_s32Event,m_A;
	/**
	 * Bypass bits 0 to 2, one per m_bypass entry; it is a double because the dialog builds it from
	 * Math.pow, and it is cast to int wherever it is used.
	 */
	private double m_bypassMask;
	private String[] m_AreaName = new String[0];// empty until the area list arrives
	/**
	 * Area IDs at the same indexes as m_AreaName, so a dialog choice at index i maps to
	 * m_AreaId[i].
	 */
	private int[] m_AreaId;
	/**
	 * Labels for the three bypass entries, where index i stands for mask bit i; showInfoDialog
	 * matches the bypass label's text against these strings.
	 */
	private List<String> m_bypass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_scene_relate_edit);
		m_context = SceneJsonEditActivity.this;
		
		m_arrayIconIndex = new ArrayList<Integer>();
		m_arrayIconIndex.add(0, R.drawable.agree_consent);
		m_arrayIconIndex.add(1, R.drawable.agree_consent);
		m_arrayIconIndex.add(2, R.drawable.agree_consent);
		m_arrayIconIndex.add(3, R.drawable.agree_consent);
		// m_bypass must be filled before initdata runs, because initData(mask, 1) reads it to
		// build the bypass label.
		m_bypass = new ArrayList<String>();
		m_bypass.add("1"+getString(R.string.scene_dev_bypass));
		m_bypass.add("2"+getString(R.string.scene_dev_bypass));
		m_bypass.add("3"+getString(R.string.scene_dev_bypass));
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_s64DevType = getIntent().getLongExtra("IT_DEV_TYPE", 0L);
		m_dialogWait = new LoadingDialog(m_context);
		initdata();
		
		// The handler is registered before reqAreaList sends, so the area list reply reaches
		// m_handler.
		NetManage.getSingleton().setDeviceId(m_strDevId);
		NetManage.getSingleton().registerHandler(m_handler);
		reqAreaList();
	}
	
	public void initdata(){
		m_tvTime = (TextView)findViewById(R.id.tv_time);
		m_tvArmType = (TextView)findViewById(R.id.tv_armtype);
		m_tvArea = (TextView)findViewById(R.id.tv_area);
		m_tvDev = (TextView)findViewById(R.id.tv_device);
		m_tvDevs = (TextView)findViewById(R.id.tv_devices);
		m_tvBypass = (TextView)findViewById(R.id.tv_bypass);
		ImageView back = (ImageView)findViewById(R.id.btn_cancel);
		ImageView finish = (ImageView)findViewById(R.id.btn_finish);
		back.setOnClickListener(m_onClickListener);
		finish.setOnClickListener(m_onClickListener);
		m_tvArmType.setOnClickListener(m_onClickListener);
		m_tvArea.setOnClickListener(m_onClickListener);
		m_tvBypass.setOnClickListener(m_onClickListener);
		m_tvDev.setOnClickListener(m_onClickListener);
		m_tvDevs.setOnClickListener(m_onClickListener);
		m_igEvent1 = (ImageView)findViewById(R.id.ig_event1);
		m_igEvent2 = (ImageView)findViewById(R.id.ig_event2);
		m_igEvent3 = (ImageView)findViewById(R.id.ig_event3);
		m_igEvent1.setOnClickListener(m_onClickListener);
		m_igEvent2.setOnClickListener(m_onClickListener);
		m_igEvent3.setOnClickListener(m_onClickListener);
		
		Intent intent = this.getIntent();
		m_tvArea.setText("");
		m_tvTime.setText(intent.getStringExtra("DETAIL"));
		m_tvArmType.setText(intent.getStringExtra("ARM_TYPE"));
		m_tvDev.setText(intent.getStringExtra("RELATE_DEV_ID"));
		
		String[] strdevSN = intent.getStringArrayExtra("IT_DEV_Name");
		// The devices label is set only when the entry's device text appears in this list.
		for (int i = 0; i < strdevSN.length; i++) {
			// Compares the whole "name(id)" text with each entry. If several entries match, the last
			// one wins.
			if (m_tvDev.getText().toString().equals(strdevSN[i])) {
				m_tvDevs.setText(strdevSN[i]);
			}
		}
		
		// CLICK_TYPE 0 (also the default) or 2 hides the device row, 1 hides the arm type and area
		// rows, and any other value hides nothing.
		if (intent.getIntExtra("CLICK_TYPE", 0) == 0
				|| intent.getIntExtra("CLICK_TYPE", 0) == 2) {
			findViewById(R.id.ly_scene_device).setVisibility(View.GONE);
		} else if (intent.getIntExtra("CLICK_TYPE", 0) == 1) {
			findViewById(R.id.ly_arm_type).setVisibility(View.GONE);
			findViewById(R.id.ly_area).setVisibility(View.GONE);
		}
		
		m_A = intent.getIntExtra("RELATE_AREA_ID", 0);
		m_s32Event = intent.getIntExtra("RELATE_EVENT", 0);
		// Bypass and event masks are decoded into the label and switches right away, while the
		// area label stays empty until the area list reply names m_A.
		m_bypassMask = intent.getIntExtra("RELATE_BYPASS", 0);
		initData((int) m_bypassMask,1);
		initData(m_s32Event,2);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_finish:
				if (m_tvDev.getText().length() > 0) {
					reqsavescene();
				} else {
					ToastUtil.showTips(R.string.not_all_device);
				}
				break;
			case R.id.ig_event1:
				// Each switch flips its 0/1 state together with its image; reqsavescene packs the
				// three states into the D mask.
				if (m_s32Event1 == 1) {
					m_s32Event1 = 0;
					m_igEvent1.setBackgroundResource(R.drawable.switch_off);
				} else {
					m_s32Event1 = 1;
					m_igEvent1.setBackgroundResource(R.drawable.switch_on);
				}
				break;
			case R.id.ig_event2:
				if (m_s32Event2 == 1) {
					m_s32Event2 = 0;
					m_igEvent2.setBackgroundResource(R.drawable.switch_off);
				} else {
					m_s32Event2 = 1;
					m_igEvent2.setBackgroundResource(R.drawable.switch_on);
				}
				break;
			case R.id.ig_event3:
				if (m_s32Event3 == 1) {
					m_s32Event3 = 0;
					m_igEvent3.setBackgroundResource(R.drawable.switch_off);
				} else {
					m_s32Event3 = 1;
					m_igEvent3.setBackgroundResource(R.drawable.switch_on);
				}
				break;
			case R.id.tv_armtype:
				// The order of these four strings matters: reqsavescene sends the chosen string's
				// index as E.
				showInfoDialog(new String[] {
						getString(R.string.alarm_wrong),
						getString(R.string.all_system_disarm),
						getString(R.string.all_system_stay),
						getString(R.string.all_system_arm),}, 0);
				break;
			case R.id.tv_area:
				// Before the area reply arrives, m_AreaName is the empty array, so this dialog
				// lists no areas.
				showInfoDialog(m_AreaName, 1);
				break;
			case R.id.tv_bypass:
				String[] bypass = new String[m_bypass.size()];
				for (int i = 0; i < m_bypass.size(); i++) {
					bypass[i] = m_bypass.get(i);
				}
				showInfoDialog(bypass, 2);
				break;
			case R.id.tv_devices:
			case R.id.tv_device:
				String[] strdevSN = getIntent().getStringArrayExtra("IT_DEV_Name");
				if (strdevSN.length > 0) {
					showInfoDialog(strdevSN, v.getId() == R.id.tv_device ? 4 : 3);
				} else {
					ToastUtil.showTips(R.string.not_all_device);
				}
				break;
			}
		}
	};
	
	/**
	 * Decodes a 3-bit mask: type 1 writes the bypass label and type 2 sets the event switches, so
	 * mask 5 (bits 0 and 2) gives entries 1 and 3 joined by a comma. Values outside 0 to 7 change
	 * nothing, and type 2 only turns images on, leaving unset switches as they are.
	 */
	private void initData(int s32Mask,int type){
		if (type==1) {
			if (s32Mask==0) {
				m_tvBypass.setText("");
			}else if(s32Mask==1){
				m_tvBypass.setText(m_bypass.get(0));
			}else if(s32Mask==2){
				m_tvBypass.setText(m_bypass.get(1));
			}else if(s32Mask==3){
				m_tvBypass.setText(m_bypass.get(0)+","+m_bypass.get(1));
			}else if(s32Mask==4){
				m_tvBypass.setText(m_bypass.get(2));
			}else if(s32Mask==5){
				m_tvBypass.setText(m_bypass.get(0)+","+m_bypass.get(2));
			}else if(s32Mask==6){
				m_tvBypass.setText(m_bypass.get(1)+","+m_bypass.get(2));
			}else if(s32Mask==7){
				m_tvBypass.setText(m_bypass.get(0)+","+m_bypass.get(1)+","+m_bypass.get(2));
			}
		}
		if (type==2) {
			if (s32Mask==0) {
				m_s32Event1=0;m_s32Event2=0;m_s32Event3=0;
			}else if(s32Mask==1){
				m_s32Event1=1;m_s32Event2=0;m_s32Event3=0;
				m_igEvent1.setBackgroundResource(R.drawable.switch_on);
			}else if(s32Mask==2){
				m_s32Event1=0;m_s32Event2=1;m_s32Event3=0;
				m_igEvent2.setBackgroundResource(R.drawable.switch_on);
			}else if(s32Mask==3){
				m_s32Event1=1;m_s32Event2=1;m_s32Event3=0;
				m_igEvent1.setBackgroundResource(R.drawable.switch_on);
				m_igEvent2.setBackgroundResource(R.drawable.switch_on);
			}else if(s32Mask==4){
				m_s32Event1=0;m_s32Event2=0;m_s32Event3=1;
				m_igEvent3.setBackgroundResource(R.drawable.switch_on);
			}else if(s32Mask==5){
				m_s32Event1=1;m_s32Event2=0;m_s32Event3=1;
				m_igEvent1.setBackgroundResource(R.drawable.switch_on);
				m_igEvent3.setBackgroundResource(R.drawable.switch_on);
			}else if(s32Mask==6){
				m_s32Event1=0;m_s32Event2=1;m_s32Event3=1;
				m_igEvent2.setBackgroundResource(R.drawable.switch_on);
				m_igEvent3.setBackgroundResource(R.drawable.switch_on);
			}else if(s32Mask==7){
				m_s32Event1=1;m_s32Event2=1;m_s32Event3=1;
				m_igEvent1.setBackgroundResource(R.drawable.switch_on);
				m_igEvent2.setBackgroundResource(R.drawable.switch_on);
				m_igEvent3.setBackgroundResource(R.drawable.switch_on);
			}
		}
	}
	/**
	 * pos selects the target: 0 arm type, 1 area, 2 bypass (multi-choice), 4 the entry's device
	 * label, anything else the devices label. The checked array has three slots, one per bypass
	 * entry.
	 */
	private void showInfoDialog(final String[] items,int pos) {
		// Pre-checks slots from the current bypass label: it is split on commas, and each piece
		// equal to an item marks that item's slot.
		final boolean[] strIscheck = new boolean[]{false,false,false};
		String[] strbypass = null;
		for (int i = 0; i < items.length; i++) {
			if (m_tvBypass.getText().toString().contains(",")) {
				strbypass = m_tvBypass.getText().toString().split(",");
				for (int j = 0; j < strbypass.length; j++) {
					if (strbypass[j].equals(items[i])) {
						strIscheck[i]=true;
					}
				}
			} else {
				if (items[i].equals(m_tvBypass.getText().toString())) {
					strIscheck[i]=true;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (pos == 2) {
			builder.setMultiChoiceItems(items, strIscheck,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
								if (isChecked) {
									strIscheck[which] = true;
								} else {
									strIscheck[which] = false;
								}
								// Rebuilds the whole mask from all three slots, so checking
								// entries 1 and 3 gives 1 + 4 = 5, which initData then redraws as
								// the label.
								double bit1 = 0,bit2 = 0,bit3 = 0;
								for(int i=0;i<strIscheck.length;i++){  
						               if(strIscheck[0]==true){
						            	   bit1 = Math.pow(2, 0);  
						               }  
					                   if(strIscheck[1]==true){  
					                	   bit2 = Math.pow(2, 1);  
					                   }  
					                   if(strIscheck[2]==true){  
					                	   bit3 = Math.pow(2, 2);
					                   }  
						        } 
								m_bypassMask = bit1+bit2+bit3;
								initData((int) m_bypassMask,1);
						}
					});
		} else if (pos == 1) {
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_tvArea.setText(items[which]);
					// Area name and ID share an index, so this keeps m_A in step with the label.
					m_A = m_AreaId[which];
					}
				});
		} else if (pos == 0) {
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_tvArmType.setText(items[which]);
					}
				});
		} else {
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					(pos == 4 ? m_tvDev : m_tvDevs).setText(items[which]);
					}
				});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The wait dialog is dismissed before the message is parsed, whatever its kind.
			changeState(2);
			switch (msg.what) {
				case NetManage.WHAT_JSON:
				case NetManage.WHAT_JSON_NEW:
					LogUtil.d("CMD_JSON="+msg.obj);
					try {
						JSONObject jsonData = new JSONObject((String)msg.obj);
						int cmd = jsonData.getInt("Cmd");
						int result = jsonData.getInt("Ack");
						switch (cmd) {
						case 1321://修改场景
							if (result == 0) {
								ToastUtil.showTips(R.string.all_ctrl_success);
							}else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
							break;
						case 1101://查找防区
							if (result == 0) {
								// Both arrays are sized to the reply's list, replacing the empty
								// initial array, so later area dialogs list these names.
								int count = jsonData.getJSONArray("L").length();
								JSONArray jsonArray = jsonData.getJSONArray("L");
								m_AreaName = new String[count];
								m_AreaId = new int[count];
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsArea = jsonArray.getJSONObject(i);
									String strAreaName = jsArea.getString("N");
									m_AreaName[i] = strAreaName;
									int s32AreaId = jsArea.getInt("A");
									m_AreaId[i] = s32AreaId;
									// The area label shows the name whose A equals m_A, and stays
									// empty if none matches.
									if (m_A==s32AreaId) {
										m_tvArea.setText(strAreaName);
									}
								}
							}else {
								// On a non-zero Ack, DeviceUtil turns the result code into the tip
								// text.
								ToastUtil.showTips(DeviceUtil.getCmdResultJson(result));
							}
							break;
						}
					} catch (Exception e) {
						// A parse error or a missing key lands here and is only logged, so neither
						// array is changed.
						e.printStackTrace();
					}
					break;
			}
			return false;
		}
	});
	private void reqAreaList(){//读防区列表
		// Shows the wait dialog, which the next handler message dismisses.
		changeState(1);
		try{
			JSONObject jsonData = new JSONObject();
			jsonData.put("Cmd",1101);
			jsonData.put("Id",m_strDevId);
			jsonData.put("User", MaApplication.getAccount());
			jsonData.put("Def", "JSON_AREA_LIST");
			jsonData.put("count", 0);
			jsonData.put("Offset",0);
			NetManage.getSingleton().reqDeviceJson(jsonData.toString().getBytes());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void reqsavescene(){//添加场景相关
		changeState(1);
		try{
			JSONObject jsonData = new JSONObject();
			jsonData.put("Cmd",1321);
			jsonData.put("Id",m_strDevId);
			jsonData.put("User", MaApplication.getAccount());
			jsonData.put("Def", "JSON_SCENE_ITEM_ADD_RELATE");
			jsonData.put("B", 0);
			jsonData.put("K", 1);
			// N carries the devices label's text as it stands.
			jsonData.put("N", m_tvDevs.getText().toString());
			JSONObject jsonItem = new JSONObject();
			// Keeps only the text inside the parentheses, so "Door(12)" is sent as "12"; text
			// without parentheses is sent unchanged.
			jsonItem.put("I", m_tvDev.getText().toString().replaceAll(".*\\((.*)\\)", "$1"));
			// An empty time label sends 0; non-numeric text throws, the catch below logs it, and
			// nothing is sent.
			jsonItem.put("Y", m_tvTime.length() == 0 ? 0 : Integer.parseInt(m_tvTime.getText().toString()));
			int s32Arm = Arrays.asList(getString(R.string.alarm_wrong), getString(R.string.all_system_disarm),
					getString(R.string.all_system_stay), getString(R.string.all_system_arm)).indexOf(m_tvArmType.getText().toString());
			// E is the label's index in the arm type dialog's list, so the third string gives 2; a
			// label not in the list sends 0xC3.
			jsonItem.put("E", s32Arm < 0 ? 0xC3 : s32Arm);
			jsonItem.put("R", (int) m_bypassMask);
			// Packs the switches in the same bit layout initData decodes, so switches 1 and 3 on
			// gives 1 + 4 = 5.
			jsonItem.put("D", m_s32Event1 + 2 * m_s32Event2 + 4 * m_s32Event3);
			// The relation carries exactly one area, whose ID is m_A.
			jsonItem.put("L", new JSONArray().put(new JSONObject().put("A", m_A)));
			jsonData.put("L", new JSONArray().put(jsonItem));
			NetManage.getSingleton().reqDeviceJson(jsonData.toString().getBytes());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 1 shows and 2 dismisses the wait dialog; other values do nothing.
	 */
	private void changeState(int nState) {
		switch (nState) {
		case 1:// 开始等待
			m_dialogWait.show();
			break;
		case 2:// 结束等待
			m_dialogWait.dismiss();
			break;
		}
	}
}
