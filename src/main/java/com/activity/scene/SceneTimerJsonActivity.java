/*
 * Builds the screen for adding or editing one timed scene, which holds a name and a list of action
 * items; each item has a weekday mask, an HH:MM time, and either a set of areas with one of three
 * arm choices or one switch device with its channel bits. onCreate sends the area-list request,
 * and the handler chains the device-list request and, in edit mode, the request that loads the
 * timer. The save button sends the whole object as command 1320 (add) or 1330 (edit), and a
 * successful reply stores the chosen background and closes the screen. Two panels alternate, the
 * action list and an editor, and three flags decide how they behave: m_bIsCtrlAction,
 * m_bIsModifyAction and m_bIsEditSwitch. The area and device dialogs write their choices into
 * shared area and device objects, which btn_finish then copies into the item.
 */
package com.activity.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaSelectSceneBgActivity;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.util.JsonUtil;
import com.util.SharedPreferencesUtil;
import com.view.ElevenFiveLinearLayout;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 新增、编辑定时
 */
public class SceneTimerJsonActivity extends MaBaseActivity{
	private RadioGroup m_group;
	private RadioButton m_rbDisarm;
	private RadioButton m_rbStay;
	private RadioButton m_rbArm;
	
	private EditText m_etName;
	
	private ListView m_lvList;
	
	private ElevenFiveLinearLayout m_llBg;
	/**
	 * Background number: it starts from IT_DATA_KEY, is replaced by the picker result, and is
	 * saved to preferences only after a successful save reply.
	 */
	private int m_s32SelectBgNum;
	
	/**
	 * List panel showing the timer's actions; it is visible whenever m_layoutAdd, the editor
	 * panel, is hidden.
	 */
	private LinearLayout m_layoutScene;
	private LinearLayout m_layoutAdd;//添加联动
	private LinearLayout m_llArea;
	private TextView m_tvOption;//选择分区和设备
	private TextView m_tvOptionName;//label:区域 || 设备
	private TextView m_tvWeek;
	private TimePicker m_tpTime;
	private View m_viewDelete;
	private LoadingDialog m_dialogWait;
	/**
	 * Set from IT_CTRL == "IT_EDIT"; it chooses the load request and the save command (1330
	 * instead of 1320).
	 */
	private boolean m_bIsEdit;
	/**
	 * The object that is edited and sent on save. In edit mode it stays null until the 1310 reply
	 * arrives, which is why the tv_ctrl click and the save button check it first.
	 */
	private ReqLocalSceneItemInfo m_reqLocalSceneItemInfo;
	private ReqLocalAreaInfo m_reqLocalAreaInfo;
	/**
	 * Area number to area name, rebuilt on each 1101 reply; the adapter and the editor use it to
	 * label the areas of an item.
	 */
	private HashMap<Integer, String> m_hmArea;
	private boolean m_bIsModifyAction;//是否点击了修改动作
	private boolean m_bIsCtrlAction;
	/**
	 * Index into the item list of the action being modified; it is only meaningful while
	 * m_bIsModifyAction is true.
	 */
	private int m_s32ModifyPositionAction;
	private long m_s64DevType;
	private String m_strDevId;
	/**
	 * Timer number taken from IT_ID and sent in the 1310 load request.
	 */
	private int m_s32Num;
	private AdapterSceneTimer m_adapterSceneEdit;
	
	/**
	 * Seven weekday flags in the same order as m_itemsWeek, so index 0 is Sunday; the week dialog
	 * edits this array in place.
	 */
	private boolean[] m_bIsWeek;
	private String[] m_itemsWeek;
	
	private SwitchView m_svStatus;
	/**
	 * True while the editor is in device mode (m_svStatus shown, arm radios hidden). It routes the
	 * m_tvOption click and the btn_finish branch.
	 */
	private boolean m_bIsEditSwitch;
	private AlertDialog m_dialogDev;
	/**
	 * Only the devices that may be picked for a switch action, filtered in the 1201 reply;
	 * m_s32DevSelect indexes this list.
	 */
	private List<ReqLocalDevInfo.Dev> m_listDev;
	/**
	 * Every device from the 1201 reply, keyed by its getI() value, including devices that are not
	 * in m_listDev.
	 */
	private HashMap<String, ReqLocalDevInfo.Dev> m_hmDev;
	private int m_s32DevSelect;
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_ctrl:
					// An edited timer that has not loaded takes no action.
					if(m_reqLocalSceneItemInfo != null){
						dialogSelectCtrl();
					}
					break;
				case R.id.btn_finish:
					// A modified action is edited in place on the list's own object, so it is
					// appended only when it is new.
					ReqLocalSceneItemInfo.Item item;
					if(m_bIsModifyAction){
						item = m_reqLocalSceneItemInfo.getL().get(m_s32ModifyPositionAction);
					}else{
						item = new ReqLocalSceneItemInfo().new Item();
					}
					// Builds a seven-character mask with Sunday first: Mon, Wed and Fri checked
					// give "0101010".
					String strWeek = "";
					for(int i = 0; i < 7; i++){
						if(m_bIsWeek[i]){
							 strWeek += "1";
						}else{
							strWeek += "0";
						}
					}
					item.setW(strWeek);
					// Zero-pads both fields, so 7:05 becomes "07:05"; onItemClick later splits
					// this on ':'.
					item.setT(String.format("%02d:%02d", m_tpTime.getCurrentHour(), m_tpTime.getCurrentMinute()));
					if(m_bIsEditSwitch){//编辑开关时
						String strDevName = m_tvOption.getText().toString();
						// The option text still showing either placeholder means nothing was
						// picked, so the action is refused.
						if(strDevName.equals(getString(R.string.all_please_select_area))
								|| strDevName.equals(getString(R.string.all_please_select_dev))){
							ToastUtil.showTips(R.string.all_please_select_dev);
							return;
						}
						// Device branch: the device's getI() and its current bit state from getS()
						// are copied from the m_listDev entry at m_s32DevSelect, which dialogDev
						// or onItemClick set.
						item.setM(1);
						item.setI(m_listDev.get(m_s32DevSelect).getI());
						item.setD(m_listDev.get(m_s32DevSelect).getS());
						if(!m_bIsModifyAction){
							m_reqLocalSceneItemInfo.getL().add(item);
						}
						m_adapterSceneEdit.notifyDataSetChanged();
						m_layoutAdd.setVisibility(View.GONE);
						m_layoutScene.setVisibility(View.VISIBLE);
						
						// Both flags are cleared so that the back key and the next click start
						// from the list state.
						m_bIsModifyAction = false;
						m_bIsCtrlAction = false;
						return;
					}
					// Area branch: each area whose selection mark getS() is 1 (set by the
					// checkboxes in dialogArea or by onItemClick) becomes one Where entry.
					List<ReqLocalSceneItemInfo.Item.Where> listWhere = new ArrayList<>();
					for(int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
						if(m_reqLocalAreaInfo.getL().get(i).getS() == 1) {
							ReqLocalSceneItemInfo.Item.Where where = item.new Where();
							where.setA(m_reqLocalAreaInfo.getL().get(i).getA());
							listWhere.add(where);
						}
					}
					String strAreaName = m_tvOption.getText().toString();
					if(strAreaName.equals(getString(R.string.all_please_select_area)) 
							|| strAreaName.equals(getString(R.string.all_please_select_dev))){
						ToastUtil.showTips(R.string.all_please_select_area);
						return;
					}
					item.setL(listWhere);
					// Radio choice maps to 1 (disarm), 2 (stay) or 3 (arm); with no button
					// checked, the previous value is left unchanged.
					int checkedRadioButtonId = m_group.getCheckedRadioButtonId();
					if (checkedRadioButtonId == R.id.rb_disarm) {
						item.setD(1);
					} else if (checkedRadioButtonId == R.id.rb_stay) {
						item.setD(2);
					} else if (checkedRadioButtonId == R.id.rb_arm) {
						item.setD(3);
					}
					item.setM(0);
					if(!m_bIsModifyAction){
						m_reqLocalSceneItemInfo.getL().add(item);
					}
					m_adapterSceneEdit.notifyDataSetChanged();
					m_layoutAdd.setVisibility(View.GONE);
					m_layoutScene.setVisibility(View.VISIBLE);
					
					m_bIsModifyAction = false;
					m_bIsCtrlAction = false;
					break;
				case R.id.btn_delete:
					m_layoutScene.setVisibility(View.VISIBLE);
					m_layoutAdd.setVisibility(View.GONE);
					
					// Only reachable after an item was opened from the list, because m_viewDelete
					// is hidden for new actions, so m_s32ModifyPositionAction is valid here.
					m_reqLocalSceneItemInfo.getL().remove(m_s32ModifyPositionAction);
					m_adapterSceneEdit.notifyDataSetChanged();
					
					m_bIsModifyAction = false;
					break;
				case R.id.btn_cancel:
					m_layoutScene.setVisibility(View.VISIBLE);
					m_layoutAdd.setVisibility(View.GONE);
					
					m_bIsModifyAction = false;
					m_bIsCtrlAction = false;
					break;
				case R.id.ll_bg:
					Intent intentSelect =  new Intent(SceneTimerJsonActivity.this, MaSelectSceneBgActivity.class);
					// Request code 100 is the one onActivityResult accepts.
					startActivityForResult(intentSelect, 100);
					break;
				default:
					break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false for other message types leaves them to any other handlers registered
			// with NetManage.
			if(msg.what != NetManage.WHAT_JSON && msg.what != NetManage.WHAT_JSON_NEW){
				return false;
			}
			String strJson = (String) msg.obj;
			LogUtil.d("CMD_JSON=" + strJson);
			try {
				JSONObject object = new JSONObject(strJson);
				int s32Cmd = object.getInt("Cmd");
				int s32Ack = object.getInt("Ack");
				// Replies arrive as a chain: 1101 (areas) triggers 1201 (devices), which in edit
				// mode triggers 1310 (this timer). The wait dialog opened by reqAreaList is closed
				// by the 1201 reply, or by a failed 1101 reply.
				switch (s32Cmd) {
					case 1101:
						if (s32Ack == 0) {
							m_hmArea.clear();
							// Every area's selection mark is reset to 0 so that no area starts out
							// checked in the dialogs.
							m_reqLocalAreaInfo = JsonUtil.stringToClass(strJson, ReqLocalAreaInfo.class);
							for(int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
								m_reqLocalAreaInfo.getL().get(i).setS(0);
								m_hmArea.put(m_reqLocalAreaInfo.getL().get(i).getA(), m_reqLocalAreaInfo.getL().get(i).getN());
							}
							reqAllAreaDevList();//设备列表
						} else {
							changeState(2);
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						}
						break;
					case 1201:
						// The 1201 reply closes the wait dialog even in edit mode;
						// reqSceneTimerList opens it again for the 1310 request.
						changeState(2);
						if (s32Ack == 0) {
							m_listDev.clear();
							ReqLocalDevInfo reqLocalDevInfo = JsonUtil.stringToClass(strJson, ReqLocalDevInfo.class);
							for(int i = 0; i < reqLocalDevInfo.getL().size(); i++){
								ReqLocalDevInfo.Dev dev = reqLocalDevInfo.getL().get(i);
								// Only devices whose getT() has low six bits equal to 14 and whose
								// getU() is positive can be picked; for example 0x4E & 0x3F = 14.
								// Every device, picked or not, still goes into m_hmDev so the list
								// can name it.
								if (((dev.getT() & 0x3F) == 14) && dev.getU() > 0) {
									m_listDev.add(dev);
								}
								m_hmDev.put(dev.getI(), dev);
							}
							if(m_bIsEdit){
								reqSceneTimerList();
							}
						} else {
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						}
						break;
					case 1310:
						changeState(2);
						if (s32Ack == 0) {
							m_reqLocalSceneItemInfo = JsonUtil.stringToClass(strJson, ReqLocalSceneItemInfo.class);
							// The adapter is created here in edit mode because the item list only
							// exists after this reply; in add mode onCreate creates it.
							m_adapterSceneEdit = new AdapterSceneTimer(SceneTimerJsonActivity.this, m_reqLocalSceneItemInfo.getL(), m_hmArea, m_hmDev);
							m_lvList.setAdapter(m_adapterSceneEdit);
							m_etName.setText(m_reqLocalSceneItemInfo.getN());
						} else {
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						}
						break;
					case 1320:
					case 1330:
						changeState(2);
						if(s32Ack == 0){
							// The preference key is the saved name joined with getB(), so renaming
							// a scene stores the background under a new key.
							SharedPreferencesUtil.saveStSceneBg(m_reqLocalSceneItemInfo.getN()+ m_reqLocalSceneItemInfo.getB(),
									m_s32SelectBgNum);
							ToastUtil.showTips(R.string.all_save_success);
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_timer);
		
		setTitle(R.string.scene_timer);
		setBackButton();
		
		m_bIsWeek = new boolean[]{false, false, false, false, false, false, false};
		m_itemsWeek = new String[] {getString(R.string.dialog_calendar_sun), getString(R.string.dialog_calendar_mon), getString(R.string.dialog_calendar_tues), getString(R.string.dialog_calendar_wed), getString(R.string.dialog_calendar_thur), getString(R.string.dialog_calendar_fri), getString(R.string.dialog_calendar_sat) };
		
		init();
		
		//创建等待的对话框
		m_dialogWait = new LoadingDialog(this);
		
		Intent intent = getIntent();
		
		// The device id is given to NetManage before the handler is registered, so every request
		// below targets this device.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		NetManage.getSingleton().setDeviceId(m_strDevId);
		NetManage.getSingleton().registerHandler(m_handler);
		
		Button btnOK = (Button) findViewById(R.id.btn_right);
		btnOK.setText(R.string.all_save);
		btnOK.setVisibility(View.VISIBLE);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//保存配置
				// An edited timer that has not loaded has nothing to save.
				if(m_reqLocalSceneItemInfo == null){
					return;
				}
				// Opens the wait dialog; the 1320/1330 reply closes it and, on success, closes the
				// screen.
				changeState(1);
				// The name is read from the field only at save time, so typing needs no listener.
				m_reqLocalSceneItemInfo.setN(m_etName.getText().toString());
				if(m_bIsEdit){
					m_reqLocalSceneItemInfo.setCmd(1330);
					m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_EDIT_TIMER");
				}else{
					m_reqLocalSceneItemInfo.setCmd(1320);
					m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_ADD_TIMER");
				}
				//序列化后的json
				NetManage.getSingleton().reqDeviceJson(JsonUtil.objectToString(m_reqLocalSceneItemInfo).getBytes());
			}
		});
		
		m_hmArea =  new HashMap<>();
		// An empty area list until the 1101 reply brings the panel's.
		m_reqLocalAreaInfo = new ReqLocalAreaInfo();
		m_listDev = new ArrayList<ReqLocalDevInfo.Dev>();
		m_hmDev = new HashMap<String, ReqLocalDevInfo.Dev>();
		intent = getIntent();
		// IT_CTRL must be present; any value other than "IT_EDIT" opens a new, empty timer.
		String strCtrl = intent.getStringExtra("IT_CTRL");
		if(strCtrl.equals("IT_EDIT")){
			m_bIsEdit = true;
			m_s32Num = intent.getIntExtra("IT_ID", 0);
		}else{
			m_etName.setText(R.string.scene_timer);
			m_bIsEdit = false;
			
			// A new timer starts with an empty item list that the adapter shares, so adding items
			// and calling notifyDataSetChanged updates the list.
			m_reqLocalSceneItemInfo = new ReqLocalSceneItemInfo();
			m_reqLocalSceneItemInfo.setId(m_strDevId);
			m_reqLocalSceneItemInfo.setUser(MaApplication.getAccount());
			m_reqLocalSceneItemInfo.setL(new ArrayList<ReqLocalSceneItemInfo.Item>());
			
			m_adapterSceneEdit = new AdapterSceneTimer(this, m_reqLocalSceneItemInfo.getL(), m_hmArea, m_hmDev);
			m_lvList.setAdapter(m_adapterSceneEdit);
		}
		
		//默认背景
		m_llBg = (ElevenFiveLinearLayout) ViewUtil.setViewListener(this, R.id.ll_bg, m_onClickListener);
		m_s32SelectBgNum = getIntent().getIntExtra("IT_DATA_KEY", 0);
		DeviceUtil.setSceneBg(m_llBg, m_s32SelectBgNum);
		
		// Runs last, after all maps and lists exist, because the reply handler fills them.
		reqAreaList();//发起请求分区列表
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on every resume, so replies still reach this screen after it returns
		// from the background picker.
		NetManage.getSingleton().registerHandler(m_handler);
	}

	private void reqSceneTimerList(){
		// Shows the wait dialog again, because the 1201 reply that calls this method has just
		// closed it.
		changeState(1);
		
		ReqLocalCmdScene reqLocalCmdScene = new ReqLocalCmdScene();
		reqLocalCmdScene.setId(m_strDevId);
		reqLocalCmdScene.setUser(MaApplication.getAccount());
		reqLocalCmdScene.setDef("JSON_SCENE_ITEM_LIST_TIMER");
		reqLocalCmdScene.setCmd(1310);
		reqLocalCmdScene.setB(m_s32Num);
		
		//序列化后的json
		NetManage.getSingleton().reqDeviceJson(JsonUtil.objectToString(reqLocalCmdScene).getBytes());
	}

	/**
	 * 发起请求分区列表
	 */
	private void reqAreaList() {
		// The wait dialog opened here stays up through the 1201 reply, which is why
		// reqAllAreaDevList does not open it.
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", 1101);
			jsonObject.put("Id", m_strDevId);
			jsonObject.put("User", MaApplication.getAccount());
			jsonObject.put("Def", "JSON_AREA_LIST");
			// A count and Offset of 0 are sent for both list requests; the reply handler reads the
			// whole getL() list it returns.
			jsonObject.put("count", 0);
			jsonObject.put("Offset", 0);
			//序列化后的json
			NetManage.getSingleton().reqDeviceJson(jsonObject.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reqAllAreaDevList() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", 1201);
			jsonObject.put("Id", m_strDevId);
			jsonObject.put("User", MaApplication.getAccount());
			jsonObject.put("Def", "JSON_DEV_LIST");
			jsonObject.put("count", 0);
			jsonObject.put("Offset", 0);
			//序列化后的json
			NetManage.getSingleton().reqDeviceJson(jsonObject.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views and sets their listeners; onCreate calls it before reading the intent,
	 * because the add branch there already uses m_etName and m_lvList.
	 */
	public void init() {
		ViewUtil.setViewListener(this, R.id.tv_ctrl, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_cancel, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_finish, m_onClickListener);
		m_viewDelete = ViewUtil.setViewListener(this, R.id.btn_delete, m_onClickListener);
		m_layoutScene = (LinearLayout) findViewById(R.id.layout_scene);
		m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
		m_llArea = (LinearLayout) findViewById(R.id.ll_area);
		m_tvOptionName = (TextView) findViewById(R.id.tv_option_name);
		m_etName = (EditText) findViewById(R.id.et_name);
		
		m_tvOption = (TextView) findViewById(R.id.tv_option);
		m_tvWeek = (TextView) findViewById(R.id.tv_week);
		m_tpTime = (TimePicker) findViewById(R.id.tp_time);
		m_group = (RadioGroup) findViewById(R.id.rg_arm);
		m_rbDisarm = (RadioButton) findViewById(R.id.rb_disarm);
		m_rbStay = (RadioButton) findViewById(R.id.rb_stay);
		m_rbArm = (RadioButton) findViewById(R.id.rb_arm);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		m_svStatus = (SwitchView) findViewById(R.id.sv_status);
		
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int s32Position, long id) {
				// Opening an existing item switches to the editor and shows the delete button,
				// which only this path shows.
				m_layoutScene.setVisibility(View.GONE);
				m_layoutAdd.setVisibility(View.VISIBLE);
				m_viewDelete.setVisibility(View.VISIBLE);
				
				ReqLocalSceneItemInfo.Item item = m_reqLocalSceneItemInfo.getL().get(s32Position);
				String strWeek = item.getW();
				// The weekday flags are loaded from the item's mask; the mask must have at most
				// seven characters, because each character fills one flag.
				for(int i = 0; i < strWeek.length(); i++){
					m_bIsWeek[i] = strWeek.substring(i, i+1).equals("1");
				}
				m_tvWeek.setText(getWeekString());
				String strTime = item.getT();
				// The time must have the "HH:MM" form that btn_finish writes, or the parse fails.
				String[] strsTime = strTime.split(":");
				m_tpTime.setCurrentHour(Integer.valueOf(strsTime[0]));
				m_tpTime.setCurrentMinute(Integer.valueOf(strsTime[1]));
				int s32Ctrl = item.getD();
				//m => 0:场景 1：设备
				if(item.getM() == 0){
					m_bIsEditSwitch = false;
					m_svStatus.setVisibility(View.GONE);
					m_llArea.setVisibility(View.VISIBLE);
					m_group.setVisibility(View.VISIBLE);
					
					//页面布防显示
					if(s32Ctrl == 1){
						m_rbDisarm.setChecked(true);
					}else if(s32Ctrl == 2){
						m_rbStay.setChecked(true);
					}else if(s32Ctrl == 3){
						m_rbArm.setChecked(true);
					}
					
					String strArea = "";
					// Each area is marked 1 only if one of the item's Where entries has its
					// number; this makes dialogArea open with the item's areas checked.
					for(ReqLocalAreaInfo.Area area : m_reqLocalAreaInfo.getL()){
						area.setS(0);
						for(ReqLocalSceneItemInfo.Item.Where where : item.getL()){
							if(where.getA() == area.getA()) area.setS(1);
						}
					}
					for(int i = 0; i < item.getL().size(); i++){
						// Names come from m_hmArea, so an area that is missing from the current
						// list shows as "null".
						strArea += m_hmArea.get(item.getL().get(i).getA());
						if(i != item.getL().size() - 1){
							strArea = strArea + ", ";
						}
					}
					if(strArea.length() > 0){
						m_tvOption.setText(strArea);
					}else{
						m_tvOption.setText(getString(R.string.all_please_select_area));
					}
					m_tvOptionName.setText(R.string.title_area_dev);
				}else{
					m_bIsEditSwitch = true;
					m_svStatus.setVisibility(View.VISIBLE);
					m_llArea.setVisibility(View.VISIBLE);
					m_group.setVisibility(View.GONE);
					//页面设备显示
					// Only a device of the pickable list is kept; any other must be picked anew.
					if(m_listDev.contains(m_hmDev.get(item.getI()))){
						ReqLocalDevInfo.Dev dev = m_hmDev.get(item.getI());
						m_s32DevSelect = m_listDev.indexOf(dev);
						// The saved switch state is copied onto the shared device object, so
						// dialogSwitch and btn_finish start from the item's own bits.
						dev.setS(item.getD());
						if(!TextUtils.isEmpty(dev.N)){
							m_tvOption.setText(dev.N + "(" + item.getI() + ")");
						}
						m_svStatus.setData(dev.getU(), item.getD());
					}else{
						m_tvOption.setText(getString(R.string.all_please_select_dev));
					}
					m_tvOptionName.setText(R.string.all_device);
				}
				// Set last, after the editor has been filled from the item at s32Position.
				m_bIsModifyAction = true;
				m_s32ModifyPositionAction = s32Position;
			}
		});
		
		m_tvOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_bIsEditSwitch){
					dialogArea();
				}else{
					dialogDev();
				}
			}
		});
		
		m_tvWeek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogWeek();
			}
		});
		
		m_svStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogSwitch();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			m_s32SelectBgNum = data.getIntExtra("IT_RESULT_DATA_KEY", 0);
			DeviceUtil.setSceneBg(m_llBg, m_s32SelectBgNum);
		}
	}

	private void dialogSelectCtrl(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[]{getString(R.string.scene_edit_add_alarm),getString(R.string.scene_edit_add_switch), getString(R.string.all_cancel)}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Every choice, cancel included, clears the weekday flags, so a new action starts
				// with no days.
				m_bIsWeek = new boolean[7];
				if(which == 0){
					m_bIsCtrlAction = true;
					m_layoutScene.setVisibility(View.GONE);
					m_svStatus.setVisibility(View.GONE);
					m_group.setVisibility(View.VISIBLE);
					m_llArea.setVisibility(View.VISIBLE);
					
					m_layoutAdd.setVisibility(View.VISIBLE);
					m_rbDisarm.setChecked(true);
					m_tvWeek.setText("");
					m_viewDelete.setVisibility(View.GONE);
					m_tvOption.setText(getString(R.string.all_please_select_area));
					// Clearing every area mark makes the area dialog start with nothing checked.
					for(ReqLocalAreaInfo.Area area : m_reqLocalAreaInfo.getL()){
						area.setS(0);
					}
					m_tvOptionName.setText(R.string.title_area_dev);
					m_bIsEditSwitch = false;
				}else if(which == 1){
					m_bIsCtrlAction = true;
					m_bIsEditSwitch = true;
					m_layoutScene.setVisibility(View.GONE);
					m_llArea.setVisibility(View.VISIBLE);
					m_svStatus.setVisibility(View.VISIBLE);
					m_group.setVisibility(View.GONE);
					
					m_layoutAdd.setVisibility(View.VISIBLE);
					m_tvWeek.setText("");
					m_viewDelete.setVisibility(View.GONE);
					m_tvOption.setText(getString(R.string.all_please_select_dev));
					m_tvOptionName.setText(R.string.all_device);
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * 1 shows the wait dialog and 2 dismisses it; any other value does nothing.
	 */
	private void changeState(int state) {
	    switch (state){
	        case 1:
	        	m_dialogWait.show();
	        	break;
	        case 2:
	        	m_dialogWait.dismiss();
	        	break;
	    }
	}
	
	/**
	 * Multi-select list for the area dialog. Each checkbox writes straight into the shared area
	 * objects, so choices are kept even if the dialog is cancelled.
	 */
	public class AdapterAreaMultiSelect extends BaseAdapter {
		private LayoutInflater m_inflater;
		private int m_s32Size = 0;
		private List<ReqLocalAreaInfo.Area> m_listArea;

		AdapterAreaMultiSelect(Context context, List<ReqLocalAreaInfo.Area> listArea) {
			m_inflater = LayoutInflater.from(context);
			m_listArea = listArea;
			if (m_listArea != null) {
				// The count is fixed here to the list size; the dialog builds a new adapter every
				// time it opens.
				m_s32Size += m_listArea.size();
			}
		}

		public void update() {
			m_s32Size = 1;
			if (m_listArea != null) {
				m_s32Size += m_listArea.size();
			}
		}

		@Override
		public int getCount() {
			return m_s32Size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so no recycled listener can point at the
			// wrong position.
			View view = m_inflater.inflate(R.layout.item_area_multi_select, null);
			ReqLocalAreaInfo.Area area = m_listArea.get(position);
			CheckBox cbArea = (CheckBox) view.findViewById(R.id.cb_area);
			cbArea.setText(area.getN());
			if(area.getS() == 1) {
				cbArea.setChecked(true);
			} else {
				cbArea.setChecked(false);
			}
			// The position is stored in the tag so the listener can find its area.
			cbArea.setTag(position);
			cbArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//得到CheckBox中的position
					final int p=(Integer)buttonView.getTag();
					m_listArea.get(p).setS(isChecked ? 1 : 0);
				}
			});
			return view;
		}
	}
	
	private void dialogArea() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewDeal = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
		ListView listViewDialog = (ListView) viewDeal.findViewById(R.id.listview);
		// The adapter gets m_reqLocalAreaInfo's own list, so the checkboxes edit the same objects
		// that btn_finish reads.
		AdapterAreaMultiSelect adapterAreaMultiSelect = new AdapterAreaMultiSelect(this, m_reqLocalAreaInfo.getL());
		listViewDialog.setAdapter(adapterAreaMultiSelect);
		builder.setView(viewDeal);
		builder.setNegativeButton(getString(R.string.all_cancel), null);
		builder.setPositiveButton(getString(R.string.all_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins the checked area names with ", " (for example "Hall, Garage"); with
				// nothing checked it restores the placeholder, which btn_finish treats as no
				// selection.
				String strArea = "";
				for(int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
					if(m_reqLocalAreaInfo.getL().get(i).getS() == 1) {
						if(strArea.length() > 0) {
							strArea = strArea + ", ";
						}
						strArea += m_reqLocalAreaInfo.getL().get(i).getN();
					}

				}
				if(strArea.length() > 0) {
					m_tvOption.setText(strArea);
				} else {
					m_tvOption.setText(getString(R.string.all_please_select_area));
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void dialogDev(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
		ListView listViewDialog = (ListView) view.findViewById(R.id.listview);
		// The list holds only the pickable devices from m_listDev, so a position maps directly to
		// m_s32DevSelect.
		final AdapterDevSelect adapter = new AdapterDevSelect(this, m_listDev);
		listViewDialog.setAdapter(adapter);
		listViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				m_s32DevSelect = position;
				ReqLocalDevInfo.Dev dev = m_listDev.get(position);
				m_tvOption.setText(dev.getN() + "(" + dev.getI() + ")");
				// The switch view takes the device's channel value from getU() and its current
				// bits from getS().
				m_svStatus.setData(dev.getU(), dev.getS());
				// When an action is modified, its item takes the device's state at once, without
				// waiting for btn_finish.
				if(m_bIsModifyAction){
					ReqLocalSceneItemInfo.Item item = m_reqLocalSceneItemInfo.getL().get(m_s32ModifyPositionAction);
					item.D = dev.getS();
				}
				// m_dialogDev is kept so that this item listener can close the dialog.
				m_dialogDev.dismiss();
			}
		});
		adapter.notifyDataSetChanged();
		builder.setView(view);
		m_dialogDev = builder.create();
		m_dialogDev.show();
	}
	
	/**
	 * Single-choice device list; each row shows name(id) and holds no selection state of its own.
	 */
	public class AdapterDevSelect extends BaseAdapter {
		private LayoutInflater m_inflater;
		private int m_s32Size = 0;
		private List<ReqLocalDevInfo.Dev> s_listDev;

		AdapterDevSelect(Context context, List<ReqLocalDevInfo.Dev> listDev) {
			m_inflater = LayoutInflater.from(context);
			s_listDev = listDev;
			if (s_listDev != null) {
				m_s32Size += s_listDev.size();
			}
		}

		public void update() {
			m_s32Size = 1;
			if (s_listDev != null) {
				m_s32Size += s_listDev.size();
			}
		}

		@Override
		public int getCount() {
			return m_s32Size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = m_inflater.inflate(R.layout.item_label, null);
			ReqLocalDevInfo.Dev dev = s_listDev.get(position);
			TextView textView = (TextView) view.findViewById(R.id.tv_option);
			textView.setText(dev.getN() + "(" + dev.getI() + ")");
			return view;
		}
	}
	
	private void dialogSwitch(){
		// The dialog needs a device at m_s32DevSelect; with no pickable devices it only shows a
		// message.
		if(m_listDev.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_switch, null);
			final SwitchView svSwitch  = (SwitchView) view.findViewById(R.id.sv_switch);
			// When an action is modified the dialog starts from the saved item state. Otherwise it
			// starts from the device's current state.
			if(m_bIsModifyAction){
				ReqLocalSceneItemInfo.Item item = m_reqLocalSceneItemInfo.getL().get(m_s32ModifyPositionAction);
				svSwitch.setData(m_listDev.get(m_s32DevSelect).getU(), item.getD());
			}else{
				svSwitch.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
			}
			svSwitch.setCtrlEnable(true);
			svSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
				
				@Override
				public void onSwitch(int index) {
					// 翻转该路开关的状态位
					int iStatus = m_listDev.get(m_s32DevSelect).getS();
					int iNewStatus;
					if (((iStatus >> index) & 1) == 1) {
						iNewStatus = ~(1 << index) & iStatus;
					} else {
						iNewStatus = 1 << index | iStatus;
					}
					// The new bits go to the device object, not to the item; btn_finish copies
					// them into the item with getS().
					m_listDev.get(m_s32DevSelect).setS(iNewStatus);
					m_svStatus.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
					svSwitch.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
				}
			});
			builder.setView(view);
			builder.create().show();
		}else{
			ToastUtil.showTips(R.string.wireless_not_found);
		}
	}
	
	/**
	 * 列表dialog选中项
	 */
	private void dialogWeek() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.setting_select_week)
		.setMultiChoiceItems(m_itemsWeek, m_bIsWeek,
			new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					m_bIsWeek[which] = isChecked;
				}
			}).setPositiveButton(R.string.all_sure,
			new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				m_tvWeek.setText(getWeekString());
			}
		})
		.create().show();
	}
	
	/**
	 * 获取星期显示字符串
	 */
	private String getWeekString() {
		// Joins the checked day labels and drops the trailing comma; Mon and Fri checked give
		// "Mon,Fri", and no day gives "".
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < m_bIsWeek.length; i++){
			if(m_bIsWeek[i]){
				builder.append(m_itemsWeek[i]);
				builder.append(",");
			}
		}
		String strWeek = builder.toString();
		if(!TextUtils.isEmpty(strWeek)){
			return strWeek.substring(0, strWeek.length() - 1);
		}
		return strWeek;
	};
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the editor is open, back returns to the list and clears both action flags.
        // Otherwise it closes the screen. A repeated key event is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(m_bIsModifyAction || m_bIsCtrlAction){
				m_bIsModifyAction = false;
				m_bIsCtrlAction = false;
				
				m_layoutScene.setVisibility(View.VISIBLE);
				m_layoutAdd.setVisibility(View.GONE);
			}else{
				finish();
			}
        }
        return false;
    }
	
}
