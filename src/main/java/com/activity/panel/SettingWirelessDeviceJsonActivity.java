/*
 * Shows one paged list of wireless devices from the control host: remotes, sensors or switches,
 * chosen by the IT_DATA_KEY extra. onCreate registers m_handler with NetManage and sends the first
 * page request and a zone-type request. The handler parses each JSON reply into DevInfo rows in
 * m_arrayList, keeping m_offset and m_count to fetch further pages until Total is reached. Tapping
 * a row opens SettingWirelessEditParaJsonActivity, and onActivityResult writes the edited values
 * back into the same row.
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
import com.adapter.AdapterWireless;
import com.bean.DevInfo;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能 : 系统设置-无线设备(遥控器、传感器、开关 界面列表)
 */
public class SettingWirelessDeviceJsonActivity extends MaBaseActivity {


    /**
     * Shows m_arrayList through m_adapter, so the list and the adapter must change together and be
     * followed by notifyDataSetChanged.
     */
    private ListView m_lvList; // list view
    /**
     * Device category from IT_DATA_KEY. It picks the request sent, the title, and how
     * onActivityResult reads the returned list.
     */
    private int m_s32DevType; // 设备类型
    private String m_strPreTitle; // 上level标题
    private long m_s64DevType;
    private String m_strDevId;
    private AdapterWireless m_adapter;
    /**
     * Start index of the next page request. It begins at 0 and is set to the current list size
     * before each follow-up request.
     */
    private int m_offset; // 开始条数
    /**
     * Total reported by the host in the last list reply. Paging stops once m_arrayList holds at
     * least this many rows.
     */
    private int m_count; // 总个数
    private TextView tv_title;
    private String tv_title_text;
    private List<DevInfo> m_arrayList; // 数据列表
    /**
     * Localized zone-type labels in the order the host listed them. Each edit screen receives this
     * list.
     */
    private ArrayList m_alarmType;
    /**
     * Labels indexed by the 1927 reply mapping. It must hold at least twelve entries, or that
     * mapping throws and the catch block ends the parse.
     */
    private String[] m_zoneType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setBackButton();

        setTitle(R.string.wireless_remote);
        m_arrayList = new ArrayList<DevInfo>();
        m_alarmType = new ArrayList();
        // Registered before any request is sent, so the first replies reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        m_zoneType = getResources().getStringArray(R.array.ZoneTypeNew);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.ib_left)).setText(intent.getStringExtra("IT_NEXT_BACK"));
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_s32DevType = intent.getIntExtra("IT_DATA_KEY", 0);
        // 注册接被 click 事件
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // Area may be null for switch rows, because the 1905 reply never sets it. That is
                // why AREA is only added when present.
                String strArea = m_arrayList.get(position).getArea();

                intent.putExtra("IT_DATA_KEY", m_s32DevType);
                // Passes this screen's title to the edit screen as its back-button text. This
                // matches how this screen reads IT_NEXT_BACK into ib_left.
                intent.putExtra("IT_NEXT_BACK", tv_title_text);
                intent.putExtra("IT_POSITION", position); // 点的第几个item
                if (strArea != null) {
                    intent.putExtra("AREA", XmlDevice.setBitValue(strArea));
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("IT_HMDATA", m_arrayList.get(position));
                bundle.putSerializable("IT_RESULT_DATA_KEY", m_alarmType);
                intent.putExtras(bundle);
                intent.setClass(MaApplication.getContext(),
                        SettingWirelessEditParaJsonActivity.class);
                // The position is also sent as IT_POSITION. onActivityResult reads that extra, not
                // the request code.
                startActivityForResult(intent, position);
            }

        });
        // 根据获取设备类型: 0 遥控器, 1 传感器, 2 开关
        if (m_s32DevType == 0) {
            reqGetRemoteInfo(); // 获取遥控器
            setTitle(R.string.wireless_title_remote);
            m_strPreTitle =getString(R.string.wireless_remote);

        } else if (m_s32DevType == 1) {
            reqGetSensorInfo(); // 获取传感器
            setTitle(R.string.wireless_title_sensor);
            m_strPreTitle =getString(R.string.wireless_sensor);
        } else if (m_s32DevType == 2) {
            reqGetSwitchInfo(); // 获取开关
            setTitle(R.string.wireless_title_switch);
            m_strPreTitle =getString(R.string.wireless_switch);
        }
        // The adapter holds the same list instance that the handler fills, so replies that arrive
        // later appear after notifyDataSetChanged.
        m_adapter = new AdapterWireless(MaApplication.getContext(),
                m_arrayList, m_strPreTitle);
        m_lvList.setAdapter(m_adapter);
        // Sent for every device type, so m_alarmType may still be empty or partly filled if a row
        // is tapped before the 1927 reply arrives.
        reqGetSensorAlarmType(); // 获取防区类型
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Read after the type branch's setTitle call, so it holds whatever that call left in
        // tv_title.
        tv_title_text = tv_title.getText().toString();
    }
    /**
     * Runs on the thread that owns the Handler, so m_arrayList is only changed there. Any missing
     * key or wrong type throws. The catch block then keeps rows already added, but skips
     * notifyDataSetChanged for that reply.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case NetManage.WHAT_JSON:
					case NetManage.WHAT_JSON_NEW:
						LogUtil.d("CMD_JSON=" + msg.obj);
						try {
							// Both message kinds carry a JSON string with Cmd and Ack. Replies
							// with a non-zero Ack are ignored.
							JSONObject jObject = new JSONObject((String) msg.obj);
							int nCmd = jObject.getInt("Cmd");
							int nAck = jObject.getInt("Ack");
							switch (nCmd) {
							case 1901:
								if (nAck == 0) {
									m_count = jObject.getInt("Total");
									org.json.JSONArray mJson = jObject
											.getJSONArray("L");
									for (int i = 0; i < mJson.length(); i++) {
										JSONObject object = mJson.getJSONObject(i);
										DevInfo mDevInfo = new DevInfo();
										mDevInfo.setId(object.getString("I"));
										mDevInfo.setName(object.getString("N"));
										mDevInfo.setArea(object.getString("M"));
										m_arrayList.add(mDevInfo);
									}

									// Paging example: with Total 25 and ten rows per reply, the
									// size goes from 10 to 20 to 25. Each step sets m_offset and
									// asks again, and the loop stops at 25.
									if (m_arrayList.size() < m_count) {
										// 加载下页
										m_offset = m_arrayList.size();
										reqGetRemoteInfo();
									}
									m_adapter.notifyDataSetChanged();
								}
								break;
							case 1903:
								if (nAck == 0) {
									m_count = jObject.getInt("Total");
									org.json.JSONArray sJson = jObject
											.getJSONArray("L");
									for (int i = 0; i < sJson.length(); i++) {
										JSONObject object = sJson
												.getJSONObject(i);
										DevInfo mDevInfo = new DevInfo();
										mDevInfo.setId(object.getString("I"));
										mDevInfo.setName(object.getString("N"));
										mDevInfo.setArea(object.getString("M"));
										// Sensor rows also carry alarm type X and voice K. These
										// are later returned by the edit screen at positions 1 and
										// 2.
										mDevInfo.setAlarmType(object
												.getInt("X"));
										mDevInfo.setVoice(object.getInt("K"));
										m_arrayList.add(mDevInfo);
									}

									if (m_arrayList.size() < m_count) {
										// 加载下页
										m_offset = m_arrayList.size();
										reqGetSensorInfo();
									}
									m_adapter.notifyDataSetChanged();
								}
								break;
								case 1927:
									if (nAck == 0) {
										org.json.JSONArray ZTJson = jObject
												.getJSONArray("L");
										// Each known code maps to a fixed m_zoneType index.
										// Unknown codes are skipped, so m_alarmType can be shorter
										// than L, and its order follows the host's list.
										for (int j = 0; j < ZTJson.length(); j++) {
											if (ZTJson.get(j).equals("NO")){
												m_alarmType.add(m_zoneType[0]);
											}else if (ZTJson.get(j).equals("DE1")){
												m_alarmType.add(m_zoneType[1]);
											}else if (ZTJson.get(j).equals("DE2")){
												m_alarmType.add(m_zoneType[2]);
											}else if (ZTJson.get(j).equals("SI")){
												m_alarmType.add(m_zoneType[3]);
											} else if (ZTJson.get(j).equals("IN")){
												m_alarmType.add(m_zoneType[4]);
											} else if (ZTJson.get(j).equals("FO")){
												m_alarmType.add(m_zoneType[5]);
											} else if (ZTJson.get(j).equals("HO24")){
												m_alarmType.add(m_zoneType[6]);
											} else if (ZTJson.get(j).equals("FI")){
												m_alarmType.add(m_zoneType[7]);
											} else if (ZTJson.get(j).equals("KE")){
												m_alarmType.add(m_zoneType[8]);
											} else if (ZTJson.get(j).equals("GAS")){
												m_alarmType.add(m_zoneType[9]);
											} else if (ZTJson.get(j).equals("WT")){
												m_alarmType.add(m_zoneType[10]);
											} else if (ZTJson.get(j).equals("TAM")){
												m_alarmType.add(m_zoneType[11]);
											}
										}
									}
									break;
								case 1905:
								// get switch info
								if (nAck == 0) {
								    m_count = jObject.getInt("Total");
								    org.json.JSONArray mJson = jObject
								    .getJSONArray("L");
								    for (int i = 0; i < mJson.length(); i++) {
								    JSONObject object = mJson.getJSONObject(i);
								    DevInfo mDevInfo = new DevInfo();
								    mDevInfo.setId(object.getString("I"));
								    mDevInfo.setName(object.getString("N"));
								    // Switch rows keep only id and name. The 1905 reply is not
								    // read for an area.
								    m_arrayList.add(mDevInfo);
							      }
								    if (m_arrayList.size() < m_count) {
								    // 加载下页
								    m_offset = m_arrayList.size();
								    reqGetSwitchInfo();
							            }
								    m_adapter.notifyDataSetChanged();
								}
								    break;

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					// The JSON cases have no break of their own and fall through to this default,
					// which only breaks.
					default:
						break;
					}

					// Returning false lets the Handler also run its own handleMessage.
					return false;
				}

			});
		
		/**
		 * 获取主机遥控器信息
		 */
		public void reqGetRemoteInfo() {
			// Count 0 is sent with every page request. The reply's Total and L size drive further
			// paging.
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("Cmd", 1901);
				jObject.put("Id", MaApplication.getCtrlDevId());
				jObject.put("User", "");
				jObject.put("Def", "JSON_HOST_GET_REMOTE");
				// Uses the shared m_offset, so the handler must update it before calling this
				// again.
				jObject.put("Offset", m_offset);
				jObject.put("Count", 0);
				NetManage.getSingleton().reqDeviceJsonNew(jObject.toString().getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 获取主机传感器信息
		 */
		public void reqGetSensorInfo() {
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("Cmd", 1903);
				jObject.put("Id", MaApplication.getCtrlDevId());
				jObject.put("User", "");
				jObject.put("Def", "JSON_HOST_GET_SENSOR");
				jObject.put("Offset", m_offset);
				jObject.put("Count", 0);
				NetManage.getSingleton().reqDeviceJsonNew(jObject.toString().getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        //获取主机传感配置类型
        public void reqGetSensorAlarmType() {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("Cmd", 1927);
                jObject.put("Id", MaApplication.getCtrlDevId());
                jObject.put("User", "");
                jObject.put("Def", "JSON_HOST_GET_ZONE_TYPE");
                // Sends no Offset or Count, and the handler makes no follow-up request for 1927.
                NetManage.getSingleton().reqDeviceJsonNew(jObject.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * 获取主机开关信息
     */
    public void reqGetSwitchInfo() {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("Cmd", 1905);
            jObject.put("Id", MaApplication.getCtrlDevId());
            jObject.put("User", "");
            jObject.put("Def", "JSON_HOST_GET_SWITCH");
            jObject.put("Offset", m_offset);
            jObject.put("Count", 0);
            NetManage.getSingleton().reqDeviceJsonNew(jObject.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Registers again on every resume, since NetManage may have been given another screen's
        // handler while the edit screen was open.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回值判断更新 position 数据
        if (resultCode == RESULT_OK) {
            // The row index comes from the extra echoed back by the edit screen. A missing extra
            // gives -1, and set would then throw.
            int nPosition = data.getIntExtra("IT_POSITION", -1);
            String strAreaResult = data.getExtras().getString("AREA");
            // The returned list is read by position. Remote: [id, name]. Sensor: [id, alarm type,
            // voice, index 3 unused here, name]. Switch: [id, name].
            ArrayList temp = (ArrayList) data.getSerializableExtra("IT_HMDATA");
            // A fresh DevInfo replaces the old row, so any field not set below keeps DevInfo's
            // default, not its earlier value.
            DevInfo mDevInfo = new DevInfo();
            // set 本地数据 , 根据遥控器、传感器或开关赋值
            if (m_s32DevType == 0) {
                mDevInfo.setId(temp.get(0).toString());
                // Converts the returned AREA string back with XmlDevice.getStrValue before storing
                // it.
                mDevInfo.setArea(XmlDevice.getStrValue(strAreaResult));
                mDevInfo.setName(temp.get(1).toString());

                m_arrayList.set(nPosition, mDevInfo);
            } else if (m_s32DevType == 1) {
                mDevInfo.setId(temp.get(0).toString());
                mDevInfo.setArea(XmlDevice.getStrValue(strAreaResult));
                mDevInfo.setAlarmType((Integer) temp.get(1));
                mDevInfo.setVoice((Integer) temp.get(2));
                mDevInfo.setName(temp.get(4).toString());

                m_arrayList.set(nPosition, mDevInfo);
            }else{
                mDevInfo.setId(temp.get(0).toString());
                mDevInfo.setName(temp.get(1).toString());

                m_arrayList.set(nPosition, mDevInfo);
            }
            // 更新 adapter
            m_adapter.notifyDataSetChanged();
        }
    }
}
