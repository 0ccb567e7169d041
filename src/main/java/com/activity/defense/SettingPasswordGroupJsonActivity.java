/*
 * Shows the alarm-center telephone parameters of one device and lets the user edit and save them
 * over the JSON device channel. onCreate builds the list from two string arrays, registers
 * m_handler with the NetManage singleton and sends a command 7049 read. The handler turns a
 * successful reply into m_dataInfo, rebuilds one list row per label and enables editing. Tapping
 * an editable row opens SettingEditParaActivity with the row index as the request code, and
 * onActivityResult writes the edited value back into both the row and m_dataInfo. Save sends the
 * whole m_dataInfo as command 7050, and changeState toggles the loading animation and save button
 * around each request.
 */
package com.activity.defense;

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
import android.widget.TextView;

import com.MaApplication;
import com.activity.panel.SettingEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingPasswordGroupJsonActivity extends MaBaseActivity {

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private Button            m_btnSave;
    /**
     * Stays false until a successful 7049 reply, so row taps show the unsupported tip until data
     * is loaded.
     */
    private boolean           m_bIsEdit;//是否可编辑
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Backing list shared with m_adapterXmlParam; a row's index is also its request code for
     * SettingEditParaActivity and its index into m_arrayOption and m_arrayLabel.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * Indexed by the same counter as m_arrayLabel in the reply loop, so it needs at least as many
     * entries as m_arrayLabel.
     */
    private String[] m_arrayOption; //选项
    private String[] m_arrayLabel;//选项说明
    private String m_strDevId;
    private long m_s64DevType;
    private TextView textView;
    private TextView tv_title;
    private String tv_title_text;
    /************* 控件监听 *************/
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.btn_right:
                    // m_dataInfo is null until the first successful read, so a save tap before
                    // then does nothing.
                    if(null!=m_dataInfo){
                        saveSetData();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds all five fields of the last successful read; only MainTel is shown and edited, and the
     * rest are sent back unchanged by saveSetData.
     */
    private DataInfo m_dataInfo;
    /************* 网络消息处理 *************/
    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what )
            {
                case NetManage.WHAT_JSON:
                case NetManage.WHAT_JSON_NEW:
                    LogUtil.d("CMD_JSON="+msg.obj);
                    // Loading ends on any JSON reply, including failed or unrelated commands,
                    // before the reply is even parsed.
                    changeState(2);
                    try {
                        JSONObject jsonObject = new JSONObject((String)msg.obj);
                        // getInt throws when Cmd or Ack is missing; the catch below only prints
                        // the trace, and the loading state has already been cleared.
                        int s32Cmd = jsonObject.getInt("Cmd");
                        int s32Ack = jsonObject.getInt("Ack");
                        switch (s32Cmd){
                            case 7049:
                                if(s32Ack==0){
                                    m_dataInfo = JsonUtil.stringToClass((String)msg.obj,DataInfo.class);
                                    // Cleared before refilling so a repeated reply replaces the
                                    // rows instead of appending duplicates.
                                    m_listStructXmlParam.clear();
                                    for(int i = 0; i< m_arrayLabel.length; i++){
                                        String strVal = "";
                                        switch (i){
                                            case 0:
                                                // Only row 0 gets a value, MainTel passed through
                                                // XmlDevice.setStrValue; every other row keeps the
                                                // empty string. onActivityResult reads edits back
                                                // with XmlDevice.getStrValue.
                                                strVal = XmlDevice.setStrValue(m_dataInfo.MainTel,32);
                                                break;
                                            default:
                                                break;
                                        }
                                        StructXmlParam structXmlParam = new StructXmlParam();
                                        structXmlParam.setXmlVal(strVal);
                                        structXmlParam.setOptionName(m_arrayOption[i]);
                                        structXmlParam.setLabel(m_arrayLabel[i]);
                                        m_listStructXmlParam.add(structXmlParam);
                                    }
                                    // Adapter is notified once, after the list is fully rebuilt.
                                    m_adapterXmlParam.notifyDataSetChanged();
                                    // Editing is enabled only here, after data is loaded, so
                                    // saveSetData and the edit screen always work on a non-null
                                    // m_dataInfo.
                                    m_bIsEdit =true;
                                }else {
                                    // A non-zero Ack is shown as a message; m_dataInfo and the
                                    // list keep whatever they held before.
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            case 7050:
                                if(s32Ack==0){
                                    // Only a tip is shown; m_dataInfo already holds the values
                                    // that were sent.
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }else{
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Message types other than the two JSON ones are left to other handlers.
                    return false;
            }
            return false;
        }
    });
    /**
     * Field names match the JSON keys read from the 7049 reply and written by saveSetData.
     */
    class DataInfo{
        String MainTel;    //主报警电话
        String SubTel;    //次报警电话
        String Code;    //报警电话密码
        int DialCount;    //拨号次数
        int CheckTime;    //检测时间
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        setContentView(R.layout.activity_module_list_para);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_password_group);

        tv_title_text= tv_title.getText().toString();
        Intent intent = this.getIntent();
        textView= (TextView)findViewById(R.id.ib_left);
        // The back label shows the caller's title passed in IT_NEXT_BACK.
        textView.setText(intent.getStringExtra("IT_NEXT_BACK"));
        setBackButton();

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image is cleared so the animation set as background shows; the cast below needs
        // loading_anim to be an animation drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // Falls back to 0 when the caller passes no device type.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);


        m_btnSave =ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        ListView lv_set_network = (ListView) findViewById(R.id.lv_setting_system);
        // Both arrays and the list exist before reqGetData, because the reply handler indexes
        // them.
        m_arrayOption = getResources().getStringArray(R.array.CenterTel);
        m_arrayLabel = getResources().getStringArray(R.array.CenterTelParaLabel);
        m_listStructXmlParam = new ArrayList<>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        lv_set_network.setAdapter(m_adapterXmlParam);
        lv_set_network.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int s32Position, long s64Id) {
                // Opening the editor needs both loaded data and a row whose type is 1; anything
                // else shows the unsupported tip.
                if (m_bIsEdit && m_listStructXmlParam.get(s32Position).getType() == 1) {
                    Intent intent = new Intent(SettingPasswordGroupJsonActivity.this, SettingEditParaActivity.class);
                    intent.putExtra("IT_TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("IT_NEXT_BACK",tv_title_text);
                    intent.putExtra("IT_PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                    // Row position is the request code, so a result with code 0 updates row 0 and
                    // MainTel.
                    startActivityForResult(intent, s32Position);
                }else {
                    ToastUtil.showTips(getString(R.string.ack_error_support));
                }
            }
        });

        /* 注册网络回调 */
        NetManage.getSingleton().setDeviceId(m_strDevId);
        // Registered before reqGetData so the handler is in place when the reply arrives.
        NetManage.getSingleton().registerHandler(m_handler);
        reqGetData();

    }

    @Override
    protected void onResume() {
        /* 注册网络回调 */
        NetManage.getSingleton().registerHandler(m_handler);

        super.onResume();
    }
    /**
     * 获取参数
     */
    private void reqGetData() {
        // Hides the save button and starts the animation; the reply handler reverses this with
        // changeState(2).
        changeState(1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 7049);
            jsonObject.put("Id", m_strDevId);
            jsonObject.put("User", MaApplication.getAccount());
            jsonObject.put("Def","JSON_CMD_GET_TEL_ALARM_CENTER");
            // getBytes with no argument encodes with the platform default charset.
            byte[] bytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * All five fields are sent, so SubTel, Code, DialCount and CheckTime go back exactly as read,
     * with only MainTel possibly edited.
     */
    private void saveSetData(){
        changeState(1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 7050);
            jsonObject.put("Id", m_strDevId);
            jsonObject.put("User", MaApplication.getAccount());
            jsonObject.put("Def","JSON_SET_TEL_ALARM_CENTER");
            jsonObject.put("MainTel", m_dataInfo.MainTel);
            jsonObject.put("SubTel", m_dataInfo.SubTel);
            jsonObject.put("Code", m_dataInfo.Code);
            jsonObject.put("DialCount", m_dataInfo.DialCount);
            jsonObject.put("CheckTime", m_dataInfo.CheckTime);
            byte[] bytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // Only RESULT_OK is applied; a cancelled edit leaves the row and m_dataInfo unchanged. The
        // result intent must carry extras with IT_PARA.
        if (s32ResultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("IT_PARA");
            m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_adapterXmlParam.notifyDataSetChanged();
            switch (s32RequestCode){
                case 0:
                    // Only request code 0 maps to a DataInfo field; other codes update the row's
                    // display only.
                    m_dataInfo.MainTel = XmlDevice.getStrValue(strPara);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 修改页面状态
     * @param s32State 1加载中，隐藏保存按钮; 2加载结束，显示保存按钮；
     */
    private void changeState(int s32State) {
        // Values other than 1 and 2 change nothing.
        switch (s32State) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
