/*
 * Shows system settings in a list and gathers edits into a label-to-value map. Edits arrive two
 * ways: in-row changes come through the adapter's callback, and type 1 rows opened in
 * SettingEditParaActivity return their value to onActivityResult, which finds the row from the
 * request code set at the tap. The screen opens in the loading state, with the save button hidden.
 */
package com.miledor;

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

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.smartdefense.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 参数设置界面
 */
public class SettingSystemActivity extends MaBaseActivity {
    private ListView m_lvSettingSystem;
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    private List<StructXmlParam> m_listXmlParam;
    private Button m_btnSave;
    private AdapterXmlParam m_adapterSetting;
    /**
     * While false, row taps never open the editor; it starts false.
     */
    private boolean m_bIsEdit = false;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * Edited values keyed by row label; a later edit of the same label replaces the earlier one.
     */
    private HashMap<String, String> m_mapLabel = new HashMap<String, String>();

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            }
            // Every message is logged with its what code and then left unhandled by returning
            // false.
            LogUtil.e("CMD = " + msg.what);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_system_set);
        setBackButton();

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        // Option names and labels are loaded here, while the row list itself starts empty.
        m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetSystemSettingLabel);
        m_listXmlParam = new ArrayList<StructXmlParam>();

        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterSetting);
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // Both must hold: the screen is in edit mode and the row is type 1.
                if (m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1) {
                    Intent intent = new Intent(SettingSystemActivity.this, SettingEditParaActivity.class);
                    intent.putExtra("IT_TITLE", m_listXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("IT_PARA", m_listXmlParam.get(s32Position).getXmlVal());
                    // The row index is the request code that onActivityResult uses to find the
                    // row.
                    startActivityForResult(intent, s32Position);
                }
            }
        });
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int s32Msg, int s32Arg1, String strArg2) {
                switch (s32Msg) {
                    case 0:
                        // Message 0 reports an in-row edit: s32Arg1 is the row index, strArg2 the
                        // new value, stored under that row's label.
                        m_mapLabel.put(m_listXmlParam.get(s32Arg1).getLabel(), strArg2);
                        break;

                    default:
                        break;
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            }
        });

        // Opens in the loading state, save hidden and animation running, until changeState(0)
        // reverses it.
        changeState(1);
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        if (nResultCode == RESULT_OK) {
            // Assumes a result intent carrying IT_PARA whenever the result is RESULT_OK.
            String strPara = intent.getExtras().getString("IT_PARA");

            // Both row and map are updated, e.g. request code 3 rewrites row 3 and the map entry
            // under row 3's label.
            m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listXmlParam.get(nRequestCode).getLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * 切换状态
     */
    private void changeState(int s32State) {
        // 0 shows the save button and stops the animation, 1 does the reverse, and any other value
        // changes nothing.
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;

            case 1:
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }
}
