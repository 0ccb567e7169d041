/*
 * Lets the user view and edit a device's alarm phone settings through JSON commands sent with
 * NetManage. onCreate registers m_handler and sends command 7023. The 7023 reply is rebuilt into
 * m_listArray, which the adapter shows: row 0 is the enable flag, row 1 the ring count and every
 * later row one phone number. Tapping a row of type 1 opens SettingEditParaActivity, and the
 * switch callback and onActivityResult write edits back into the same list. The save button reads
 * that list into command 7024, and a successful 7024 reply closes the screen.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.panel.SettingEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：   报警号码
 */
public class SettingAlarmPhoneJsonActivity extends MaBaseActivity
{
    private TextView tv_title;
    private TextView textView;
    private AdapterXmlParam m_telAdapt; // 数据适配器
    /**
     * Stays -1 until a 7023 reply contains "Count". While it is -1, saveSetData sends neither
     * Count nor Enable.
     */
    private int m_count = -1; // 振铃次数
    /**
     * Set from the 7023 reply and from the switch callback; saveSetData reads row 0's value, not
     * this field.
     */
    private boolean m_enable; // 电话使能
    private String m_strDevId; // 设备ID
    private String[] m_arrayLabel; // 标题
    private List<StructXmlParam> m_listArray; // 电话数组
    private Button m_btnSave; // 保存按钮
    private ListView m_listTel; // 电话列表

    private HashMap<Integer, String> m_hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        LogUtil.e("SettingAlarmPhoneJsonActivity()");
		setContentView(R.layout.activity_phone_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_phone);
        
        Intent intent = getIntent();
		textView = (TextView) findViewById(R.id.ib_left);
		// The caller supplies the back button's label.
		textView.setText(intent.getStringExtra( "IT_NEXT_BACK"));
		setBackButton();

        m_arrayLabel = getResources().getStringArray(R.array.EmailParaLabel);

        // 报警号码保存按钮设置
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

		m_strDevId = intent.getStringExtra("IT_DEV_ID");

        // 报警号码列表
        m_listArray = new ArrayList<StructXmlParam>();

        m_listTel = (ListView) findViewById(R.id.lv_tel);
        m_telAdapt = new AdapterXmlParam(this, m_listArray);
        // 使能开关回调
        m_telAdapt.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int s32What, int s32Position, String strEnable)
            {
                // What 0 is the enable switch. The row's value is updated too, because saveSetData
                // reads row 0 rather than m_enable.
                if (0 == s32What)
                {
                    m_enable = XmlDevice.getBolValue(strEnable);
                    m_listArray.get(s32Position).setXmlVal(strEnable);
                }
            }
        });
        m_listTel.setAdapter(m_telAdapt);
        m_listTel.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only rows of type 1 open the editor. The position is the request code, so
                // onActivityResult can write the result into the same row.
                if (m_listArray.get(position).getType() == 1)
                {
                    Intent intent = new Intent();
                    intent.setClass(SettingAlarmPhoneJsonActivity.this, SettingEditParaActivity.class);
                    intent.putExtra("IT_TITLE", m_listArray.get(position).getOptionName());
                    intent.putExtra("IT_PARA", m_listArray.get(position).getXmlVal());
                    intent.putExtra("IT_NEXT_BACK", getString(R.string.all_back));
                    startActivityForResult(intent, position);
                }
            }
        });

        // 注册消息监听事件
        NetManage.getSingleton().registerHandler(m_handler);

        // The handler is registered and the device id set before the request, so the 7023 reply is
        // received for this device.
        NetManage.getSingleton().setDeviceId(m_strDevId);
        reqGetData(); // 获取报警号码列表
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_right:
                {
                    saveSetData(); // 保存报警号码列表
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    @Override
    protected void onResume()
    {
        // Registers again on each resume, for example after returning from the editor.
        NetManage.getSingleton().registerHandler(m_handler);

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is the row index passed to startActivityForResult. On RESULT_OK the editor's
        // IT_PARA replaces that row's value.
        if (resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();

            String strData = bundle.getString("IT_PARA");
            m_listArray.get(requestCode).setXmlVal(strData);

            m_telAdapt.notifyDataSetChanged();
        }
    }

    /**
     * 保存报警号码
     */
    private void saveSetData()
    {
        try
        {
            JSONObject jObject = new JSONObject();
            // 7024 sets the phone settings; its reply is handled in m_handler.
            jObject.put("Cmd", 7024);
            jObject.put("Id", m_strDevId);
            jObject.put("User", MaApplication.getAccount());
            jObject.put("Def", "JSON_CMD_SET_TEL");

            JSONArray jsonTel = new JSONArray();
            JSONObject jTel = null;

            if (m_count != -1)
            {
                // A value with no '|' or a non-numeric count throws here. The outer catch then
                // aborts the whole save: nothing is sent and the failure tip is shown.
                jObject.put("Count", Integer.parseInt(m_listArray.get(1).getXmlVal().split("\\|")[1]));
                // Enable is true only when the part after the first '|' in row 0's value is
                // exactly "T".
                if (m_listArray.get(0).getXmlVal().split("\\|")[1].equals("T"))
                {
                    jObject.put("Enable", true);
                }
                else
                {
                    jObject.put("Enable", false);
                }
            }
            // Rows from index 2 are the phone numbers, sent in list order as objects of the form
            // {"T": number}. A value of "x|123" sends "123". A value with no '|', or one ending in
            // '|' (split drops the trailing empty part), sends "".
            for (int s32Count = 2; s32Count < m_listArray.size(); s32Count ++)
            {
                // A JSONException on one entry skips only that entry; the rest of the list is
                // still sent.
                try
                {
                    jTel = new JSONObject();
                    if (m_listArray.get(s32Count).getXmlVal().split("\\|").length > 1)
                    {
                        jTel.put("T", m_listArray.get(s32Count).getXmlVal().split("\\|")[1]);
                    }
                    else
                    {
                        jTel.put("T", "");
                    }
                    jsonTel.put(jTel);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            jObject.put("L", jsonTel);
            String strSend = jObject.toString();

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] ptrSend = strSend.getBytes();
            NetManage.getSingleton().reqDeviceJson(ptrSend);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // This tip shows only when building or sending the request fails locally. The device's
            // own answer arrives as a 7024 reply.
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    /**
     * 获取报警号码
     */
    private void reqGetData()
    {
        try
        {
            JSONObject jObject = new JSONObject();
            // 7023 reads the phone settings; the reply rebuilds the whole list in m_handler.
            jObject.put("Cmd", 7023);
            jObject.put("Id", m_strDevId);
            jObject.put("User", MaApplication.getAccount());
            jObject.put("Def", "JSON_CMD_GET_TEL");
            String strSend = jObject.toString();

            byte[] ptrSend = strSend.getBytes();
            NetManage.getSingleton().reqDeviceJson(ptrSend);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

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
                    LogUtil.d("CMD_JSON=" + msg.obj);

                    try
                    {
                        // msg.obj holds the reply as JSON text. Commands other than 7023 and 7024
                        // are parsed and ignored.
                        JSONObject jObject = new JSONObject((String) msg.obj);
                        int s32Cmd = jObject.getInt("Cmd");

                        switch (s32Cmd)
                        {
                            case 7023:
                            {
                                int s32Ack = jObject.getInt("Ack");
                                if (s32Ack == 0)
                                {
                                    // Clearing first means a repeated 7023 reply replaces the rows
                                    // instead of adding to them.
                                    m_listArray.clear();
                                    JSONArray jsonArray = jObject.getJSONArray("L"); // 电话

                                    // Each key is read only if its name appears in the raw text.
                                    // When it is missing, the previous value stays: -1 for the
                                    // count and false for enable at first.
                                    if (((String) msg.obj).contains("Count"))
                                    {
                                        m_count = jObject.getInt("Count");
                                    }
                                    if (((String) msg.obj).contains("Enable"))
                                    {
                                        m_enable = jObject.getBoolean("Enable");
                                    }

                                    StructXmlParam xmlParam = null;
                                    // The first two rows are fixed at index 0 (enable) and index 1
                                    // (ring count). saveSetData depends on this order.
                                    for (int s32Count = 0; s32Count < 2; s32Count ++)
                                    {
                                        xmlParam = new StructXmlParam();
                                        if (s32Count == 1)
                                        {
                                            // Without a Count in any reply, this row shows the
                                            // value "-1".
                                            xmlParam.setXmlVal(XmlDevice.setStrValue(m_count + ""));
                                            xmlParam.setOptionName(getResources().getString(R.string.setting_phone_ring_cnt));
                                        }
                                        else
                                        {
                                            xmlParam.setXmlVal(XmlDevice.setBolValue(m_enable));
                                            xmlParam.setOptionName(getResources().getString(R.string.all_en));
                                        }
                                        m_listArray.add(xmlParam);
                                    }
                                    for (int s32Count = 0; s32Count < jsonArray.length(); s32Count ++)
                                    {
                                        JSONObject jTel = jsonArray.getJSONObject(s32Count);
                                        String strTel = "";
                                        // Phone rows are titled from 1, so the first number gets
                                        // the label followed by " 1".
                                        String strPaneTitle = getResources().getString(R.string.setting_phone_number) + " " + (s32Count + 1);
                                        strTel = jTel.getString("T");
                                        xmlParam = new StructXmlParam();
                                        xmlParam.setXmlVal(XmlDevice.setStrValue(strTel, 16));
                                        xmlParam.setOptionName(strPaneTitle);
                                        m_listArray.add(xmlParam);
                                    }

                                    m_telAdapt.notifyDataSetChanged();
                                }

                                break;
                            }
                            case 7024:
                            {
                                int s32Ack = jObject.getInt("Ack");
                                if (s32Ack == 0)
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    // Only a successful save closes the screen. A failed one keeps
                                    // the edits so the user can retry.
                                    finish();
                                }
                                else
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                                break;
                            }
                            default:
                            {
                                break;
                            }

                        }
                    }
                    catch (JSONException e)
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

            // Returning false even after handling lets the Handler's own handleMessage also run,
            // as Handler.Callback defines.
            return false;
        }
    });
}
