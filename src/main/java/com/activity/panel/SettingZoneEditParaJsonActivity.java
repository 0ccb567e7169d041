/*
 * An Android screen that edits one alarm zone's settings: the name, alarm type, voice, area, door
 * flag and access type. The values are held by index in m_zoneInfo and shown one per list row.
 * onCreate fills the list from the incoming ZoneInfo, registers m_handler with NetManage and asks
 * for the zone's linked camera. The reply appends the bound device id and attaches the adapter.
 * Tapping a row opens a sub-editor whose request code is the row index, and onActivityResult
 * writes the edited value back at that index. Save sends all six values as JSON command 1908, and
 * an Ack of 0 returns the list to the caller.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.bean.ZoneInfo;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class SettingZoneEditParaJsonActivity extends MaBaseActivity {
    private ListView m_lvList;
    private AdapterJson m_adapter;
    private String m_Area;
    /**
     * Positional zone values: 0 name, 1 alarm type index, 2 voice index, 3 area, 4 door flag, 5
     * access type index, and 6 the bound device id once the GetRelateIpc reply arrives. Rows,
     * click routing, result handling and the save request all rely on this order.
     */
    private ArrayList m_zoneInfo;
    private ArrayList m_alarmType;
    private ArrayList m_voiceType;
    private ArrayList m_accessType;
    private String m_strDevId;
    /**
     * Zone number taken from IT_POSITION (default -1). It is sent as Zone in the link query and as
     * Num on save, and it is handed back to the caller with the result.
     */
    private int m_position;
    private TextView m_btnSave;
    private long m_s64DevType;

    private String m_strPreTitle;
    private String[] m_paraInfo;
    /**
     * Linked camera data filled from the GetRelateIpc reply and passed to MaBindDevActivity. Both
     * numbers are 0 until a reply arrives or when the query fails.
     */
    private int m_s32BindDevZone;
    private int m_s32BindDevCh;
    private String m_strBindDevId;
    /**
     * Read from IT_DATA_KEY with a default of 0; saving and applying sub-editor results happen
     * only while it is 0.
     */
    private int m_s32DevType;
    private TextView textView;
    private int m_offset;
    private int m_count;
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any WHAT_TAP message attaches the adapter, so the rows are first drawn only after a
            // reply arrives.
            if (msg.what == NetManage.WHAT_TAP) {
                StructDocument doc = (StructDocument) msg.obj;
                Document myDocument = doc.getDocument();
                String[] arrayLabels = doc.getArrayLabels();
                // Only a reply whose last label is GetRelateIpc updates the bind fields and
                // m_zoneInfo; other TAP replies go straight to attaching the adapter.
                if ("GetRelateIpc".equals(arrayLabels[arrayLabels.length - 1])) {
                    if (XmlDevice.parseReqIsSuccess(myDocument, arrayLabels)) {
                        HashMap<String, String> hmData = XmlDevice.parseThird(myDocument);
                        m_s32BindDevCh = XmlDevice.getS32Value(hmData.get("Channel"));
                        m_strBindDevId = XmlDevice.getStrValue(hmData.get("IpcId"));
                        // A missing or empty id is replaced by the "unbounded" text, so after a
                        // reply m_strBindDevId is never null.
                        if (m_strBindDevId == null || m_strBindDevId.equals("")) {
                            m_strBindDevId = getResources().getString(R.string.setting_unbounded);
                        }
                        m_s32BindDevZone = XmlDevice.getS32Value(hmData.get("Zone"));
                    } else {
                        // On a failed query the bind fields are reset to 0 and the unbounded text,
                        // so index 6 still gets a value.
                        m_s32BindDevCh = 0;
                        m_strBindDevId = getResources().getString(R.string.setting_unbounded);
                        m_s32BindDevZone = 0;
                    }
                    // This becomes index 6 of m_zoneInfo, which the default branch of getView
                    // shows for any row past 5. Each GetRelateIpc reply appends one more entry.
                    m_zoneInfo.add(m_strBindDevId);
                }
                m_lvList.setAdapter(m_adapter);
                m_adapter.notifyDataSetChanged();
            }
            if (msg.what == NetManage.WHAT_JSON || msg.what == NetManage.WHAT_JSON_NEW) {
                LogUtil.d("CMD_JSON=" + msg.obj);
                try {
                    JSONObject obj = new JSONObject(((String) msg.obj));
                    int cmd = obj.getInt("Cmd");
                    int ack = obj.getInt("Ack");
                    // Only replies to the save command (1908) are handled here; an Ack of 0 means
                    // success, and any other Ack shows the failure tip and keeps the screen open.
                    if (cmd == 1908) {
                        if (ack == 0) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            Intent intent = new Intent();
                            intent.putExtra("IT_POSITION", m_position);
                            intent.putExtra("IT_HMDATA", m_zoneInfo);
                            intent.putExtra("AREA", m_Area);

                            // The caller receives the zone number, the whole m_zoneInfo list
                            // including the bound id at index 6, and the area string as last
                            // converted by setBitValue.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false means the message is not marked handled by this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setBackButton();
        m_btnSave = (TextView) findViewById(R.id.btn_right);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save button sends nothing unless m_s32DevType is 0.
                if (m_s32DevType == 0) {
                    reqSetRemoteInfo();
                }
            }
        });

        m_zoneInfo = new ArrayList();
        m_accessType = new ArrayList();
        m_voiceType = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.SensorAlarmType)));
        m_accessType = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.SmartDeviceCommunicationTypeNew)));

        m_paraInfo = getResources().getStringArray(R.array.ZoneAreaNew);
        setTitle(R.string.all_zone);
        Intent intent = getIntent();
        // The ZoneInfo extra is dereferenced without a check, so the caller must always supply
        // IT_HMDATA.
        ZoneInfo zoneInfo = (ZoneInfo) intent.getSerializableExtra("IT_HMDATA");
        m_Area = intent.getStringExtra("AREA");
        // The order of these six adds sets the index layout described on m_zoneInfo.
        m_zoneInfo.add(zoneInfo.getName());
        m_zoneInfo.add(zoneInfo.getAlarmType());
        m_zoneInfo.add(zoneInfo.getVoice());
        m_zoneInfo.add(XmlDevice.getStrValue(m_Area));
        m_zoneInfo.add(zoneInfo.isDoor());
        m_zoneInfo.add(zoneInfo.getAccessType());

        m_Area = intent.getStringExtra("AREA");

        // The alarm type labels come from the caller, while the voice and access labels come from
        // resources. Rows 1, 2 and 5 show the label at the index stored in m_zoneInfo.
        m_alarmType = (ArrayList) intent.getSerializableExtra("IT_RESULT_DATA_KEY");
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        textView = (TextView) findViewById(R.id.ib_left);
        textView.setText(intent.getStringExtra("IT_NEXT_BACK"));
        m_position = intent.getIntExtra("IT_POSITION", -1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                intent.putExtra("AREA", m_Area);
                intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                // Rows 1 and 2 open the same list picker, passed the alarm type labels or the
                // voice labels, with the current value as IT_PARA.
                if (position == 2 || position == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IT_HMDATA", position == 1 ? m_alarmType : m_voiceType);
                    intent.putExtra("IT_PARA", m_zoneInfo.get(position).toString());
                    intent.putExtras(bundle);
                    intent.setClass(SettingZoneEditParaJsonActivity.this, SettingParaJsonActivity.class);
                } else {
                    if (position == 3) {
                        //布防区域
                        intent.putExtra("ISEDIT", false);
                        // The stored area text is converted with setBitValue before the area
                        // editor gets it, and ISEDIT is false.
                        intent.putExtra("IT_PARA", XmlDevice.setBitValue(m_zoneInfo.get(position).toString()));
                        intent.setClass(SettingZoneEditParaJsonActivity.this, SettingEditParaMaxAreaNewActivity.class);
                    } else if (position == 0) {
                        intent.putExtra("IT_PARA", XmlDevice.setDtaValue(m_zoneInfo.get(position).toString()));
                        intent.setClass(SettingZoneEditParaJsonActivity.this, SettingEditParaActivity.class);
                    } else if (position == 5) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("IT_HMDATA", m_accessType);
                        intent.putExtra("IT_PARA", m_zoneInfo.get(position).toString());
                        intent.putExtras(bundle);
                        intent.setClass(SettingZoneEditParaJsonActivity.this, SettingParaJsonActivity.class);
                    } else {
                        // Every row not matched above, including the door switch row 4, opens the
                        // bind screen with the current link data. A null id is sent as empty text.
                        intent.putExtra("BIND_DEV_ZONE", m_s32BindDevZone);
                        intent.putExtra("IT_DEV_CH", m_s32BindDevCh);
                        if (m_strBindDevId != null) {
                            intent.putExtra("IT_DEV_DID", m_strBindDevId);
                        } else {
                            intent.putExtra("IT_DEV_DID", "");
                        }
                        intent.setClass(SettingZoneEditParaJsonActivity.this, MaBindDevActivity.class);
                    }
                }
                // The row index is used as the request code, which onActivityResult uses to pick
                // the m_zoneInfo slot to overwrite.
                startActivityForResult(intent, position);
            }
        });
        m_adapter = new AdapterJson();

        m_s32DevType = intent.getIntExtra("IT_DATA_KEY", 0);

        // The handler is registered before the request is sent, so the GetRelateIpc reply can
        // reach it.
        NetManage.getSingleton().registerHandler(m_handler);
        reqGetRelateIpc();
    }

    @Override
    protected void onResume() {
        // Registering here as well as in onCreate keeps this handler registered each time the
        // screen comes back, for example after a sub-editor closes.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 获取关联IPC
     */
    private void reqGetRelateIpc() {
        HashMap<String, String> hmData = new HashMap<String, String>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmData.put("Zone", XmlDevice.setS32Value(m_position));

        // The request is built as a "Pat" element named GetRelateIpc holding Token, ReqAccount,
        // DevId and Zone, and it goes out through reqTap with code 2562.
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "GetRelateIpc", hmData), 2562);
    }

    class ViewHolder {
        TextView tvDevInfo;
        TextView tvDevPara;
        ImageButton ivSwitch;
        ImageView ivNext;
    }

    class AdapterJson extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the ZoneAreaNew array, not from m_zoneInfo, so every row
            // index needs a matching m_zoneInfo entry when the row is drawn.
            return m_paraInfo.length;
        }

        @Override
        public Object getItem(int position) {
            return m_paraInfo[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row has its
            // own holder, which the switch listener below captures.
            final ViewHolder viewHolder = new ViewHolder();
            View item;
            item = View.inflate(MaApplication.getContext(), R.layout.item_ma_simple_edit, null);

            viewHolder.tvDevInfo = (TextView) item.findViewById(R.id.tv_title);
            viewHolder.ivSwitch = (ImageButton) item.findViewById(R.id.iv_switch);
            viewHolder.ivNext = (ImageView) item.findViewById(R.id.iv_next);
            viewHolder.tvDevInfo.setText(m_paraInfo[position]);

            viewHolder.tvDevPara = (TextView) item.findViewById(R.id.tv_content);
            // The area row shows no value text.
            if (position == 3) {
                viewHolder.tvDevPara.setText("");
            } else if (position == 2) {
                // Row 2 expects an Integer, which is either the ZoneInfo voice or a picker
                // position. For example, a value of 1 shows the second SensorAlarmType label.
                viewHolder.tvDevPara.setText(m_voiceType.get(((Integer) m_zoneInfo.get(position)).intValue()).toString());
            } else if (position == 1) {
                // Row 1 parses the value's text, so both an Integer and a numeric string work. For
                // example, "3" shows m_alarmType entry 3.
                viewHolder.tvDevPara.setText(m_alarmType.get(Integer.parseInt(m_zoneInfo.get(position).toString())).toString());
            } else if (position == 4) {
                viewHolder.tvDevPara.setVisibility(View.INVISIBLE);
                viewHolder.ivNext.setVisibility(View.GONE);
                viewHolder.ivSwitch.setVisibility(View.VISIBLE);
                // The flag is compared by its text, so both Boolean false and the string "false"
                // show the off image, and any other value shows on.
                if (m_zoneInfo.get(position).toString().equals("false")) {
                    viewHolder.ivSwitch.setImageResource(R.drawable.switch_off);
                } else {
                    viewHolder.ivSwitch.setImageResource(R.drawable.switch_on);
                }
                viewHolder.ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_zoneInfo.get(position).toString().equals("false")) {

                            // Toggling stores a Boolean in m_zoneInfo directly. This row never
                            // goes through onActivityResult, and the new value is sent as H on
                            // save.
                            m_zoneInfo.set(position, true);
                            viewHolder.ivSwitch.setImageResource(R.drawable.switch_on);
                        } else {
                            m_zoneInfo.set(position, false);
                            viewHolder.ivSwitch.setImageResource(R.drawable.switch_off);
                        }
                    }
                });
            } else if (position == 5) {
                // Row 5 casts to Integer like row 2, and shows the label at that index from
                // SmartDeviceCommunicationTypeNew.
                viewHolder.tvDevPara.setText(m_accessType.get(((Integer) m_zoneInfo.get(position)).intValue()).toString());
            } else {
                // This branch covers row 0 (the name) and any row past 5, such as the bound device
                // id at index 6.
                viewHolder.tvDevPara.setText(m_zoneInfo.get(position).toString());
            }
            return item;
        }
    }

    public void reqSetRemoteInfo() {
        try {
            JSONObject jo = new JSONObject();
            // The six values go out under single-letter keys in index order, from N for the name
            // to W for the access type, and the bound id at index 6 is not sent. The reply arrives
            // in m_handler as a WHAT_JSON or WHAT_JSON_NEW message.
            jo.put("Cmd", 1908);
            jo.put("Id", MaApplication.getCtrlDevId());
            jo.put("User", "");
            jo.put("Def", "JSON_HOST_SET_ZONE");
            jo.put("Num", m_position);
            jo.put("N", m_zoneInfo.get(0));
            jo.put("X", m_zoneInfo.get(1));
            jo.put("K", m_zoneInfo.get(2));
            jo.put("M", m_zoneInfo.get(3));
            jo.put("H", m_zoneInfo.get(4));
            jo.put("W", m_zoneInfo.get(5));

            // The JSON text is sent as the platform's default-charset bytes, and any JSON error is
            // only printed.
            NetManage.getSingleton().reqDeviceJsonNew(jo.toString().getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-editors change nothing, and data is assumed non-null whenever the result
        // is RESULT_OK.
        if (resultCode == RESULT_OK) {
            String str = data.getStringExtra("IT_PARA");
            int position = data.getIntExtra("IT_POSITION", -1);
            String szArea = data.getExtras().getString("AREA");
            // Edits are applied only when m_s32DevType is 0. The list is still refreshed below, so
            // the rows redraw from the unchanged values.
            if (0 == m_s32DevType) {
                switch (requestCode) {
                    case 0:
                        // The name comes back as "x|name", and only the part after the bar is
                        // kept. For example, "a|Door" gives "Door", and a cleared "a|" empty text.
                        m_zoneInfo.set(0, XmlDevice.getStrValue(str));
                        break;
                    case 1:
                        // Picker screens return the chosen list index as IT_POSITION, which
                        // replaces the stored value. Any result from row 4 or the bind screen has
                        // no case, so nothing is stored for it.
                        m_zoneInfo.set(1, position);
                        break;
                    case 2:
                        m_zoneInfo.set(2, position);
                        break;
                    case 3:
                        // Splitting with -1 keeps a trailing empty part, so "a|" yields an empty
                        // second part and the area is left as it was. For "a|b", "b" is stored at
                        // index 3, and its setBitValue form becomes m_Area, which the next area
                        // edit and the save result use.
                        if (!TextUtils.isEmpty(szArea.split("\\|", -1)[1])) {
                            m_zoneInfo.set(3, szArea.split("\\|")[1]);
                            m_Area = XmlDevice.setBitValue(szArea.split("\\|")[1]);
                        }
                        break;

                    case 5:
                        m_zoneInfo.set(5, position);
                        break;
                }
            }
            // The refresh redraws the rows from the updated m_zoneInfo.
            m_adapter.notifyDataSetChanged();
        }
    }

}
