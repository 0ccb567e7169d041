/*
 * Shows an editable list of one wireless module's parameters (remote, sensor or switch, picked by
 * the IT_DATA_KEY extra) and saves them to the host as a JSON command. onCreate fills m_devInfo
 * from the passed DevInfo in a fixed order for each type. Each row index is also the index into
 * m_devInfo and the request code of the editor screen that row opens. onActivityResult writes the
 * edited value back into that slot and refreshes the adapter. The save button builds a JSON
 * request from m_devInfo, and the registered handler waits for a reply with the matching Cmd; on
 * Ack 0 it returns the updated list, position and area to the caller and closes.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.bean.DevInfo;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

//设置面板-无线模块-设置模块参数
public class SettingWirelessEditParaJsonActivity extends MaBaseActivity {
    private ListView m_lvList;
    /**
     * Row labels from a string array resource. Its length sets the row count, so it must not be
     * longer than the number of values put into m_devInfo for the same type.
     */
    private String[] m_paraInfo;

    private AdapterJson m_adapter;

    private int m_s32DevType; //0 遥控器 1 报警器 2 继电器
    private String m_strDevId;
    private long m_s64DevType;
    private String m_strPreTitle;
    /**
     * Values shown and sent, by type: remote 0 id, 1 name, 2 area; sensor 0 id, 1 alarm type, 2
     * voice, 3 area, 4 name; switch 0 id, 1 name. These indexes are also the list rows, the
     * request codes and the slots the request methods read.
     */
    private ArrayList m_devInfo;
    private TextView textView;
    /**
     * Area text passed in and handed on to the area editor. After a non-empty area edit it is
     * rebuilt with XmlDevice.setBitValue, and it is returned to the caller on success.
     */
    private String m_Area;

    private int m_count;
    private int m_offset;
    /**
     * Slot of this module on the host, taken from IT_POSITION. It is sent as Num and returned
     * unchanged in the result.
     */
    private int m_position;

    private TextView m_btnSave; //保存

    /**
     * Alarm type labels supplied by the caller in IT_RESULT_DATA_KEY. They are only set for
     * sensors, where the alarm row indexes them with the stored value.
     */
    private ArrayList m_alarmType;
    /**
     * Voice labels from the SensorAlarmType resource array, indexed by the stored voice value.
     */
    private ArrayList m_voiceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);

        setBackButton();

        m_btnSave = (TextView) findViewById(R.id.btn_right);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);
        //保存按钮
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_s32DevType is assigned further down in onCreate, but clicks can only arrive
                // after onCreate returns, so it is set by then. A type outside 0 to 2 sends
                // nothing.
                if (m_s32DevType == 0) {
                    reqSetRemoteInfo();
                } else if(m_s32DevType == 1){
                    reqSetSensorInfo();
                } else if(m_s32DevType == 2){
                    reqSetSwitchInfo();
                }
            }
        });

        m_devInfo = new ArrayList();

        m_voiceType = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.SensorAlarmType)));

        setTitle(R.string.wireless_remote);

        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_position = it.getIntExtra("IT_POSITION", -1);
        m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0);

        textView = (TextView) findViewById(R.id.ib_left);
        textView.setText(it.getStringExtra("IT_NEXT_BACK"));
        m_Area = it.getStringExtra("AREA");

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("AREA", m_Area);
                // The row position is also the request code, so onActivityResult's switch on
                // requestCode updates the same slot of m_devInfo. Remote rows 0 and 1 (id, name)
                // open the text editor, and row 2 (area) opens the area editor with ISEDIT false.
                if (m_s32DevType == 0) {
                    if (position < 2) {
                        intent.putExtra("IT_PARA", XmlDevice.setDtaValue(m_devInfo.get(position).toString()));
                        intent.setClass(SettingWirelessEditParaJsonActivity.this, SettingEditParaActivity.class);
                    } else {
                        intent.putExtra("ISEDIT", false);
                        intent.setClass(SettingWirelessEditParaJsonActivity.this, SettingEditParaMaxAreaNewActivity.class);
                        intent.putExtra("IT_PARA", XmlDevice.setBitValue(m_devInfo.get(position).toString()));
                    }

                    intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));

                    startActivityForResult(intent, position);
                } else if(m_s32DevType == 1) {
                    if (position == 0 || position == 4) {   //名字和ID号
                        intent.putExtra("IT_PARA", XmlDevice.setDtaValue(m_devInfo.get(position).toString()));
                        intent.setClass(SettingWirelessEditParaJsonActivity.this, SettingEditParaActivity.class);
                    }
                    else if (position == 3) {   //防区号
                        intent.putExtra("ISEDIT", false);
                        intent.putExtra("IT_PARA", XmlDevice.setBitValue(m_devInfo.get(position).toString()));
                        intent.setClass(SettingWirelessEditParaJsonActivity.this, SettingEditParaMaxAreaNewActivity.class);
                    }
                    else   //报警类型和语音类型
                    {
                        // Rows 1 and 2 pass a label list so the editor can offer a choice. The
                        // current value is sent as plain text without setDtaValue, and the
                        // editor's answer comes back as an index in IT_POSITION.
                        Bundle mBundle = new Bundle();
                        if (position == 1) {
                            mBundle.putSerializable("IT_HMDATA", m_alarmType);
                        } else {
                            mBundle.putSerializable("IT_HMDATA", m_voiceType);
                        }
                        intent.putExtra("IT_PARA", m_devInfo.get(position).toString());
                        intent.putExtras(mBundle);
                        intent.setClass(SettingWirelessEditParaJsonActivity.this, SettingEditParaActivity.class);
                    }

                    intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));

                    startActivityForResult(intent, position);
                } else {
                    // Switch rows 0 (id) and 1 (name) both use the text editor.
                    intent.putExtra("IT_PARA", XmlDevice.setDtaValue(m_devInfo.get(position).toString()));
                    intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));
                    intent.setClass(SettingWirelessEditParaJsonActivity.this, SettingEditParaActivity.class);
                    startActivityForResult(intent, position);
                }
            }
        });

        // The chained assignment stores the type in the field that every later branch reads.
        int s32DevType = m_s32DevType = it.getIntExtra("IT_DATA_KEY", 0);
        if (s32DevType == 0) {
            setTitle(R.string.wireless_remote);
            m_strPreTitle = getString(R.string.wireless_remote);
            m_paraInfo = getResources().getStringArray(R.array.RemoteInfo);
            // IT_HMDATA must carry a DevInfo; the add order here fixes the indexes used everywhere
            // else.
            DevInfo devInfo = (DevInfo)it.getSerializableExtra("IT_HMDATA");
            m_devInfo.add(devInfo.getId());
            m_devInfo.add(devInfo.getName());
            m_devInfo.add(devInfo.getArea());
        } else if(s32DevType == 1) {
            setTitle(R.string.wireless_sensor);
            m_strPreTitle = getString(R.string.wireless_sensor);
            m_paraInfo = getResources().getStringArray(R.array.SensorInfo);
            DevInfo devInfo = (DevInfo)it.getSerializableExtra("IT_HMDATA");
            m_alarmType = (ArrayList) it.getSerializableExtra("IT_RESULT_DATA_KEY");
            m_devInfo.add(devInfo.getId());
            // The voice value must be an Integer because getView casts it. The alarm type may be
            // any value whose text parses as an int.
            m_devInfo.add(devInfo.getAlarmType());
            m_devInfo.add(devInfo.getVoice());
            m_devInfo.add(devInfo.getArea());
            m_devInfo.add(devInfo.getName());
        } else if(s32DevType == 2) {
            setTitle(R.string.wireless_title_switch);
            m_strPreTitle = getString(R.string.wireless_switch);
            m_paraInfo = getResources().getStringArray(R.array.SwitchInfo);
            DevInfo devInfo = (DevInfo)it.getSerializableExtra("IT_HMDATA");
            m_devInfo.add(devInfo.getId());
            m_devInfo.add(devInfo.getName());
        }

        m_adapter = new AdapterJson();
        m_lvList.setAdapter(m_adapter);
        // Registered here and again in onResume, so replies reach this screen from its first
        // request on.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Accepts both JSON message kinds and reacts only to the three save commands, so other traffic
     * passing through the same handler is ignored. Parse errors are caught and printed, and the
     * screen is left as it is.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bRet = false;
            switch (msg.what) {
                case NetManage.WHAT_JSON:
                case NetManage.WHAT_JSON_NEW:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    try {
                        JSONObject jsonObj = new JSONObject((String)msg.obj);
                        int cmd = jsonObj.getInt("Cmd");
                        int result = jsonObj.getInt("Ack");
                        if(cmd == 1902 || cmd == 1904 || cmd == 1906){
                            // Ack 0 means success: the edited list goes back with the caller's
                            // position and area, and then the screen closes. Any other Ack keeps
                            // the screen open, so the user can save again.
                            if (result == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                Intent data = new Intent();
                                data.putExtra("IT_POSITION", m_position);
                                data.putExtra("IT_HMDATA", m_devInfo);
                                data.putExtra("AREA", m_Area);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

            // Returning false leaves the message unconsumed, so the Handler's own handling still
            // runs.
            return bRet;
        }
    });

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Command 1902: keys I, N and M take the id, name and area from slots 0, 1 and 2. If building
     * the JSON throws, the error is printed and no request is sent.
     */
    public void reqSetRemoteInfo() {
        try {
            JSONObject tempObject = new JSONObject();
            tempObject.put("Cmd", 1902);
            tempObject.put("Id", MaApplication.getCtrlDevId());
            tempObject.put("User", "");
            tempObject.put("Def", "JSON_HOST_SET_REMOTE");

            tempObject.put("Num", m_position);
            tempObject.put("I", m_devInfo.get(0));
            tempObject.put("M", m_devInfo.get(2));
            tempObject.put("N", m_devInfo.get(1));

            NetManage.getSingleton().reqDeviceJsonNew(tempObject.toString().getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Command 1904. Once the choice editor has been used, slots 1 and 2 hold Integer indexes, and
     * those indexes are sent as X and K.
     */
    public void reqSetSensorInfo() {
        try {
            JSONObject tempObject = new JSONObject();
            tempObject.put("Cmd", 1904);
            tempObject.put("Id", MaApplication.getCtrlDevId());
            tempObject.put("User", "");
            tempObject.put("Def", "JSON_HOST_SET_SENSOR");

            tempObject.put("Num", m_position);
            tempObject.put("I", m_devInfo.get(0));
            tempObject.put("K", m_devInfo.get(2));  //语音
            tempObject.put("X", m_devInfo.get(1));  //报警类型

            tempObject.put("M", m_devInfo.get(3));
            tempObject.put("N", m_devInfo.get(4));

            NetManage.getSingleton().reqDeviceJsonNew(tempObject.toString().getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Command 1906 sends only the id and name from slots 0 and 1.
     */
    public void reqSetSwitchInfo() {
        try {
            JSONObject tempObject = new JSONObject();
            tempObject.put("Cmd", 1906);
            tempObject.put("Id", MaApplication.getCtrlDevId());
            tempObject.put("User", "");
            tempObject.put("Def", "JSON_HOST_SET_SWITCH");

            tempObject.put("Num", m_position);
            tempObject.put("I", m_devInfo.get(0));
            tempObject.put("N", m_devInfo.get(1));

            NetManage.getSingleton().reqDeviceJsonNew(tempObject.toString().getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless the code is RESULT_OK, so cancelling an editor leaves
        // m_devInfo unchanged.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("IT_PARA");
            int position = data.getIntExtra("IT_POSITION", -1);
            String area = data.getExtras().getString("AREA");
            if (m_s32DevType == 0) {
                switch (requestCode) {
                    case 0:
                        // The editor returns text with a '|' separator, and only the part after
                        // the first '|' is kept. For example, "x|Door" stores "Door", and a
                        // cleared "x|" stores empty text.
                        m_devInfo.set(0,XmlDevice.getStrValue(result));
                        break;

                    case 1:
                        m_devInfo.set(1,XmlDevice.getStrValue(result));

                        break;

                    case 2:
                        // The limit of -1 keeps a trailing empty field. So "x|" gives an empty
                        // second part and the area is left as it was, while "x|5" stores "5". The
                        // area extra must contain a '|' here.
                        if (!TextUtils.isEmpty(area.split("\\|", -1)[1])) {
                            m_devInfo.set(2,area.split("\\|")[1]);

                            m_Area = XmlDevice.setBitValue(area.split("\\|")[1]);
                        }
                        break;
                }
            } else if(m_s32DevType == 1) {
                switch (requestCode) {
                    case 0:
                        m_devInfo.set(0,XmlDevice.getStrValue(result));
                        break;

                    case 1:
                        // The choice editor reports the picked index in IT_POSITION, and it is
                        // stored as an Integer, which the voice row's cast in getView relies on.
                        m_devInfo.set(1,position);
                        break;

                    case 2:
                        m_devInfo.set(2,position);
                        break;

                    case 3:
                        if (!TextUtils.isEmpty(area.split("\\|", -1)[1])) {
                            m_devInfo.set(3,area.split("\\|")[1]);

                            m_Area = XmlDevice.setBitValue(area.split("\\|")[1]);
                        }
                        break;
                    case 4:
                        m_devInfo.set(4,XmlDevice.getStrValue(result));
                        break;
                }
            } else {
                switch (requestCode) {
                    case 0:
                        m_devInfo.set(0,XmlDevice.getStrValue(result));
                        break;

                    case 1:
                        m_devInfo.set(1,XmlDevice.getStrValue(result));
                        break;
                }
            }

            // Redraws every row, so the edited slot shows its new value.
            m_adapter.notifyDataSetChanged();

        }
    }

    /**
     * 设备参数列表适配器
     */
    class AdapterJson extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count comes from the labels, not from m_devInfo.
            return m_paraInfo.length;
        }

        @Override
        public Object getItem(int pos) {
            return m_paraInfo[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. The holder only
            // groups the two text views.
            ViewHolder viewHolder = new ViewHolder();
            View view = View.inflate(MaApplication.getContext(), R.layout.item_ma_simple_edit, null);
            viewHolder.tvDevInfo = (TextView) view.findViewById(R.id.tv_title);

            viewHolder.tvDevInfo.setText(m_paraInfo[position]);

            viewHolder.tvDevPara = (TextView) view.findViewById(R.id.tv_content);
            // Area rows (remote 2, sensor 3) show empty text; their value is only seen in the area
            // editor.
            if (m_s32DevType == 0) {
                if (position == 2) {
                    viewHolder.tvDevPara.setText("");
                } else {
                    viewHolder.tvDevPara.setText(m_devInfo.get(position).toString());
                }
            } else if (m_s32DevType == 1) {
                if (position == 3) {
                    viewHolder.tvDevPara.setText("");
                } else if (position == 2) {
                    // The voice index maps through m_voiceType; for example, a stored 2 shows the
                    // third SensorAlarmType label.
                    viewHolder.tvDevPara.setText(m_voiceType.get(((Integer) m_devInfo.get(position)).intValue()).toString());
                } else if (position == 1) {
                    // The alarm value is parsed from its text, so both the caller's original value
                    // and an Integer index from the editor work, as long as they fall within
                    // m_alarmType.
                    viewHolder.tvDevPara.setText(m_alarmType.get(Integer.parseInt(m_devInfo.get(1).toString())).toString());
                } else {
                    viewHolder.tvDevPara.setText(m_devInfo.get(position).toString());
                }
            } else {
                viewHolder.tvDevPara.setText(m_devInfo.get(position).toString());
            }

            return view;
        }
    }

    class ViewHolder {
        TextView tvDevInfo;
        TextView tvDevPara;
    }
}
