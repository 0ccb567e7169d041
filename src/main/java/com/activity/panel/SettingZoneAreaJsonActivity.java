/*
 * Shows a device's zones in a list, loaded page by page through JSON commands, and opens an editor
 * for the zone that is tapped. onCreate binds the device id and m_handler to NetManage before
 * sending a zone-list (1907) request and a zone-type (1927) request, and the replies come back to
 * m_handler as WHAT_JSON_NEW strings. m_arrayList is shared by the handler, which fills it, the
 * adapter, which shows it, the click listener, which sends one entry to the editor, and
 * onActivityResult, which replaces that entry with the edited copy. m_alarmType is built from the
 * 1927 reply and sent to every editor launch.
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
import com.adapter.AdapterZone;
import com.bean.ZoneInfo;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingZoneAreaJsonActivity extends MaBaseActivity {
    private String m_strDevId;
    private TextView textView;
    private String tv_title_text;
    /**
     * Display names of the zone types the device reports, filled from the 1927 reply and passed
     * whole to the editor.
     */
    private ArrayList m_alarmType;
    private TextView tv_title;
    /**
     * Localized zone-type names, looked up by fixed index from the device's short type codes
     * (index 0 to 11).
     */
    private String[] m_zoneType;
    private String m_strPreTitle;
    /**
     * The same list instance the adapter holds, so adding or replacing items here followed by
     * notifyDataSetChanged updates the screen; a row's position is also its index here.
     */
    private List<ZoneInfo> m_arrayList;
    private AdapterZone m_adapter;
    /**
     * Index of the first zone to ask for in the next 1907 request; it stays 0 until a reply shows
     * that more zones remain.
     */
    private int m_offset;
    /**
     * Total zone count reported by the last 1907 reply, used to decide whether another page is
     * needed.
     */
    private int m_count;

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only WHAT_JSON_NEW is handled; its obj is the device's JSON reply as a String, and
            // every other message falls through and returns false.
            switch (msg.what) {
                case NetManage.WHAT_JSON_NEW:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    try {
                        //获取对象
                        JSONObject jsonObj = new JSONObject((String)msg.obj);
                        //获取Cmd,可根据不同值进行不同的处理
                        int nCmd = jsonObj.getInt("Cmd");
                        //获取ack，可根据不同值进行不同的处理
                        int nAck = jsonObj.getInt("Ack");

                        // Cmd says which request this reply answers, and Ack 0 means success.
                        switch (nCmd) {
                            // A 1802 reply only shows a success tip or the error text for its Ack.
                            case 1802:
                                if (nAck == 0) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                }
                                break;
                            case 1907:
                                if (nAck == 0) {
                                    // Paging: each reply's L entries are appended and Total is
                                    // compared with the list size, e.g. Total 40 with 16 items
                                    // received sets m_offset to 16 and asks again, until the size
                                    // reaches 40.
                                    m_count = jsonObj.getInt("Total");
                                    JSONArray jsonArray = jsonObj.getJSONArray("L");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject tempJsonObj = jsonArray.getJSONObject(i);
                                        ZoneInfo item = new ZoneInfo();
                                        item.setName(tempJsonObj.getString("N"));
                                        item.setAlarmType(tempJsonObj.getInt("X"));
                                        item.setVoice(tempJsonObj.getInt("K"));
                                        item.setArea(tempJsonObj.getString("M"));
                                        item.setDoor(tempJsonObj.getBoolean("H"));
                                        item.setAccessType(tempJsonObj.getInt("W"));
                                        m_arrayList.add(item);
                                    }
                                    if (m_arrayList.size() < m_count) {
                                        m_offset = m_arrayList.size();
                                        reqGetZoneList();
                                    }
                                    // Refreshes the list after every page, so rows show up as each
                                    // page arrives rather than only at the end.
                                    m_adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                }

                                break;
                            // Each code in L is mapped to the m_zoneType entry at a fixed index,
                            // e.g. "SI" gives m_zoneType[3]; unknown codes are skipped, so
                            // m_alarmType follows the reply's order, and a nonzero Ack leaves it
                            // unchanged.
                            case 1927:
                                if (nAck == 0) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("L");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.get(i).equals("NO")) {
                                            m_alarmType.add(m_zoneType[0]);
                                        } else if (jsonArray.get(i).equals("DE1")) {
                                            m_alarmType.add(m_zoneType[1]);
                                        } else if (jsonArray.get(i).equals("DE2")) {
                                            m_alarmType.add(m_zoneType[2]);
                                        } else if (jsonArray.get(i).equals("SI")) {
                                            m_alarmType.add(m_zoneType[3]);
                                        } else if (jsonArray.get(i).equals("IN")) {
                                            m_alarmType.add(m_zoneType[4]);
                                        } else if (jsonArray.get(i).equals("FO")) {
                                            m_alarmType.add(m_zoneType[5]);
                                        } else if (jsonArray.get(i).equals("HO24")) {
                                            m_alarmType.add(m_zoneType[6]);
                                        } else if (jsonArray.get(i).equals("FI")) {
                                            m_alarmType.add(m_zoneType[7]);
                                        } else if (jsonArray.get(i).equals("KE")) {
                                            m_alarmType.add(m_zoneType[8]);
                                        } else if (jsonArray.get(i).equals("GAS")) {
                                            m_alarmType.add(m_zoneType[9]);
                                        } else if (jsonArray.get(i).equals("WT")) {
                                            m_alarmType.add(m_zoneType[10]);
                                        } else if (jsonArray.get(i).equals("TAM")) {
                                            m_alarmType.add(m_zoneType[11]);
                                        }
                                    }
                                }
                        }
                    } catch(Exception e) {
                        // A missing key or wrong type drops the rest of the reply; zones added
                        // before the failing entry stay in the list without a refresh.
                        e.printStackTrace();
                    }

                    // Returns false even for handled messages, the same as for unhandled ones.
                    return false;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        this.setContentView(R.layout.activity_module_list_para);

        setBackButton();
        // Both lists must exist before the adapter is built, because the adapter is given this
        // same m_arrayList reference.
        m_arrayList = new ArrayList();
        m_alarmType = new ArrayList();
        m_zoneType = getResources().getStringArray(R.array.ZoneTypeNew);
        m_strPreTitle = getString(R.string.all_zone);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_zone);
        // The title text is saved after it is set so it can be passed to the editor as its
        // back-button label.
        tv_title_text = tv_title.getText().toString();
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        textView = findViewById(R.id.ib_left);
        // The back button shows the label the calling screen sent in IT_NEXT_BACK.
        textView.setText(intent.getStringExtra("IT_NEXT_BACK"));

        ListView listView = findViewById(R.id.lv_setting_system);
        m_adapter = new AdapterZone(MaApplication.getContext(), m_arrayList, m_strPreTitle);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                String area = m_arrayList.get(position).getArea();
                // When a zone has no area, the AREA extra is left out and the editor gets no value
                // for it.
                if (area != null) {
                    intent.putExtra("AREA", XmlDevice.setBitValue(area));
                }
                intent.putExtra("IT_NEXT_BACK", tv_title_text);
                intent.putExtra("IT_POSITION", position);//用于返回要修改的item
                intent.putExtra("IT_DEV_ID", m_strDevId);
                Bundle bundle = new Bundle();

                bundle.putSerializable("IT_HMDATA", m_arrayList.get(position));
                bundle.putSerializable("IT_RESULT_DATA_KEY", m_alarmType); //防区类型列表
                intent.putExtras(bundle);
                intent.setClass(MaApplication.getContext(), SettingZoneEditParaJsonActivity.class);
                // The row position is passed as the request code, but onActivityResult reads the
                // position from the IT_POSITION extra instead.
                startActivityForResult(intent, position);
            }
        });
        // The device id and handler are set before the two requests are sent, so their replies
        // reach m_handler.
        NetManage.getSingleton().setDeviceId(m_strDevId);
        NetManage.getSingleton().registerHandler(m_handler);
        reqGetZoneList();
        reqGetSensorAlarmType();
    }

    @Override
    protected void onResume() {
        // The registration from onCreate is repeated on each resume, so it is set again when this
        // screen returns from the editor.
        NetManage.getSingleton().setDeviceId(m_strDevId);
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Unlike the zone-list request, this one takes its Id from MaApplication.getCtrlDevId() and
     * sends an empty User.
     */
    public void reqGetSensorAlarmType() {
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("Cmd", 1927);//命令1927
            jsonObj.put("Id", MaApplication.getCtrlDevId());
            jsonObj.put("User", "");
            jsonObj.put("Def", "JSON_HOST_GET_ZONE_TYPE");

            NetManage.getSingleton().reqDeviceJsonNew(jsonObj.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for zones from m_offset onward; the handler calls this again while fewer than Total
     * zones have arrived.
     */
    private void reqGetZoneList() {
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("Cmd", 1907);//命令1907
            jsonObj.put("Id", m_strDevId);
            jsonObj.put("User", MaApplication.getAccount());
            jsonObj.put("Def", "JSON_HOST_GET_ZONE");
            jsonObj.put("Offset", m_offset);
            jsonObj.put("Count", 0);

            NetManage.getSingleton().reqDeviceJsonNew(jsonObj.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are applied, and in that case the code requires data and its AREA
        // extra to be present.
        if (resultCode == RESULT_OK) {
            int nPosition = data.getIntExtra("IT_POSITION", -1);

            String strArea = data.getExtras().getString("AREA");

            // IT_HMDATA is read by position: 0 name, 1 alarm type, 2 voice, 4 door, 5 access type,
            // 6 IPC; index 3 is not read, and the area comes from AREA instead.
            ArrayList listZoneInfo = (ArrayList) data.getSerializableExtra("IT_HMDATA");

            ZoneInfo item = new ZoneInfo();

            item.setName(listZoneInfo.get(0).toString());
            item.setAlarmType((int)listZoneInfo.get(1));
            item.setVoice((int)listZoneInfo.get(2));
            // Only the part after the first "|" in AREA is kept, e.g. "a|b" stores "b".
            item.setArea(strArea.split("\\|")[1]);
            item.setDoor((boolean)listZoneInfo.get(4));
            item.setAccessType((int)listZoneInfo.get(5));
            item.setIPC(listZoneInfo.get(6).toString());

            // The edited zone replaces the entry at the returned position, and the refresh then
            // shows the change.
            m_arrayList.set(nPosition, item);
            m_adapter.notifyDataSetChanged();
        }
    }
}
