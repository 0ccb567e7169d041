/*
 * Shows the parameters of one zone group passed in by the calling screen, lets the user change
 * them, and returns the edited map. onCreate turns the HM_DATA map into list rows; tapping an
 * editable row opens SettingEditParaActivity with the row index as request code, and
 * onActivityResult writes the answer into both the row and the map. Save hands the map back with
 * the POSITION it arrived with, then closes the screen.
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
import com.tech.struct.StructXmlParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 参数设置界面
 */
public class SettingSingleZoneGroupActivity extends MaBaseActivity {
    private ListView m_lvSetSingleZoneGroup;
    private String[] m_arrayLabel;
    private String[] m_arraySendLabel;
    private String[] m_arrayOption;
    /**
     * Rows in label-array order; only labels present in m_mapLabel with a non-null value get a
     * row, so a row's index can differ from its label's index in m_arrayLabel.
     */
    private List<StructXmlParam> m_list;
    private Button m_btnSave;
    /**
     * Index of this group in the caller's list, read from the POSITION extra (0 if absent) and
     * sent back unchanged.
     */
    private int m_position;
    private AdapterXmlParam m_adapterSetting;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * Set on the first save tap so a repeated tap before the screen closes doesn't set the result
     * again.
     */
    private boolean m_bIsSaving;
    /**
     * Label-to-value map from the HM_DATA extra; edits are written into it and it is the map
     * returned on save.
     */
    private HashMap<String, String> m_mapLabel;
    private static String secondLabel = "Host";
    private static String thirdLabelSet = "SetOverlapZone";//设置接口

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        m_position = intent.getIntExtra("POSITION", 0);
        m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
        // Without a map there is nothing to show or return, so the screen closes before its layout
        // is set.
        if (m_mapLabel == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting_system);
        setTitle(intent.getStringExtra("TITLE"));
        setBackButton();

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayLabel = getResources().getStringArray(R.array.RelatedZoneGroupLabel);
        // Option names are indexed with the same i as the labels, so this array must be at least
        // as long as m_arrayLabel.
        m_arrayOption = getResources().getStringArray(R.array.RelatedGroupOption);
        m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneGroupSendLabel);

        m_lvSetSingleZoneGroup = (ListView) findViewById(R.id.lv_setting_system);
        m_list = new ArrayList<StructXmlParam>();

        for (int i = 0; i < m_arrayLabel.length; i++) {
            // Labels missing from the map or mapped to null are skipped, e.g. with five labels and
            // only the first and third present, the list has two rows.
            if (!m_mapLabel.containsKey(m_arrayLabel[i]) || null == m_mapLabel.get(m_arrayLabel[i]))
                continue;
            StructXmlParam tmpXmlParam = new StructXmlParam();
            tmpXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
            tmpXmlParam.setOptionName(m_arrayOption[i]);
            tmpXmlParam.setLabel(m_arrayLabel[i]);
            m_list.add(tmpXmlParam);
        }

        m_adapterSetting = new AdapterXmlParam(this, m_list);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSetSingleZoneGroup.setAdapter(m_adapterSetting);
        m_lvSetSingleZoneGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type 1 rows open the editor; other rows ignore taps.
                if (m_list.get(position).getType() == 1) {
                    Intent intent1 = new Intent(SettingSingleZoneGroupActivity.this, SettingEditParaActivity.class);
                    intent1.putExtra("IT_TITLE", m_list.get(position).getOptionName());
                    intent1.putExtra("IT_PARA", m_list.get(position).getXmlVal());
                    // The row index is the request code, so onActivityResult can find the row to
                    // update.
                    startActivityForResult(intent1, position);
                }
            }
        });
        m_adapterSetting.notifyDataSetChanged();

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bIsSaving && m_mapLabel != null) {
                    // Putting and then removing Pos leaves the returned map without any Pos key,
                    // whether or not it had one.
                    m_mapLabel.put("Pos", "S32,0,255|" + m_position);
                    m_mapLabel.remove("Pos");//这里减掉pos
                    m_bIsSaving = true;
                    changeState(1);
                    // The edited map goes back to the caller, with this group's position.
                    setResult(RESULT_OK, new Intent().putExtra("POSITION", m_position).putExtra("HM_DATA", m_mapLabel));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        if (nResultCode == RESULT_OK) {
            // Assumes a result intent with extras carrying IT_PARA whenever the result is
            // RESULT_OK.
            String strPara = intent.getExtras().getString("IT_PARA");

            // The request code is the tapped row's index, e.g. tapping row 2 returns 2 here; row
            // and map are both updated so the list and the returned map agree.
            m_list.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_list.get(nRequestCode).getLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * 切换状态 0=结束，1=请求中，
     */
    private void changeState(int s32State) {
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
