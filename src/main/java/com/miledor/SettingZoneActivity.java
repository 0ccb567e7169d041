/*
 * Shows a two-row menu for zone settings and opens one of two settings screens depending on which
 * row is tapped. onCreate builds the row list, binds it through the edit-item adapter, then wires
 * the row click and the back button. The order of rows in m_list must match the position checks in
 * the click listener, since the listener goes by position alone.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.smartdefense.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

//区域设置
public class SettingZoneActivity extends MaBaseActivity{

    private List<StructEditItem> m_list;
    private ListView m_lvSettingCenter;
    private AdapterSimpleEdit m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.setting_zone));
        m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
        m_list = new ArrayList<StructEditItem>();
        // Row 0. Its position is what the click listener tests, so inserting a row above it
        // changes which screen each row opens.
        m_list.add(new StructEditItem(getString(R.string.setting_zone), null, 7));
        // Row 1, which the listener maps to SettingZoneGroupActivity.
        m_list.add(new StructEditItem(getString(R.string.setting_keyboard_area), null, 7));
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_list);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);

        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int s32Pos, long l) {
                // Positions other than 0 and 1 do nothing. Each branch starts its screen and then
                // applies the same slide-from-right transition.
                if(s32Pos == 0){
                    Intent intent = new Intent(SettingZoneActivity.this, SettingZoneAreaActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }else if(s32Pos == 1){
                    Intent intent = new Intent(SettingZoneActivity.this, SettingZoneGroupActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The reverse slide pair is applied right after finish, so the closing screen
                // slides out to the right.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }
}
