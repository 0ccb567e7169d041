/*
 * Lists the password pages available for a device and opens the one tapped. Each row label and its
 * target activity class are appended together, so a row's position indexes m_listClass directly.
 * When DeviceUtil.checkIsGsm6c returns true for the device type, only the user-password row is
 * added; otherwise there are four rows. Each launch forwards the device id, device type and this
 * screen's title.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterSimpleEdit;
import com.smartdefense.R;
import com.tech.struct.StructEditItem;
import com.tech.util.LogUtil;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingPasswordJsonActivity extends MaBaseActivity {

    /**
     * Kept in the same order as the adapter rows, one entry per row.
     */
    private List<Class<?>>       m_listClass; //每行对应的页面
    private String               m_strDevId;
    private long                 m_s64DevType;
    private TextView tv_title;
    private String tv_title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        setContentView(R.layout.activity_setting_dev);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_sys_password);

        tv_title_text= tv_title.getText().toString();
        Intent intent = this.getIntent();
        setBackButton();

        ListView lv_set_network = (ListView) findViewById(R.id.lv_setting);

        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Falls back to 0 when missing, and that 0 is what checkIsGsm6c receives.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        List<StructEditItem> listString = new ArrayList<>();
        m_listClass = new ArrayList<Class<?>>();
        if (!DeviceUtil.checkIsGsm6c(m_s64DevType)) {
            listString.add(new StructEditItem(getString(R.string.setting_web_password), 7));
            m_listClass.add(SettingWebPasswordJsonActivity.class);

            listString.add(new StructEditItem(getString(R.string.setting_admin_password), 7));
            m_listClass.add(SettingaAdminPasswordActivity.class);

            listString.add(new StructEditItem(getString(R.string.setting_main_user_password), 7));
            m_listClass.add(SettingMainUserPasswordJsonActivity.class);
        }
        // Always added last, so it sits at position 0 when checkIsGsm6c is true and at position 3
        // otherwise.
        listString.add(new StructEditItem(getString(R.string.setting_user_password), 7));
        m_listClass.add(SettingUserJsonPasswordActivity.class);

        lv_set_network.setAdapter(new AdapterSimpleEdit(this, listString));
        lv_set_network.setOnItemClickListener(m_onItemClickListener);
    }
    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int s32Position, long id) {
            // Position maps straight to a class; this works only while rows and classes are
            // appended in pairs.
            Intent intent = new Intent(SettingPasswordJsonActivity.this, m_listClass.get(s32Position));
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
            // Passed on so the opened page can label its back button with this title.
            intent.putExtra("IT_NEXT_BACK",tv_title_text);
            startActivity(intent);
        }
    };
}
