/*
 * Shows one checkbox row per character of the incoming mask, or eight rows when the mask is empty.
 * A row starts checked where its character is '1'. Save walks the rows in order and builds a new
 * mask of '1' and '0' with one character per row. The mask is written as a bit value under both
 * AREA and IT_PARA.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.smartdefense.R;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

/**
 * Picks the areas of an area mask. IT_PARA is "BIT,n|0101" (bit i is area i+1; an empty mask offers
 * 8 areas); Save returns the chosen mask as AREA and IT_PARA, typed the same way.
 */
public class SettingEditParaMaxAreaNewActivity extends MaBaseActivity {
    /**
     * Used only when the incoming mask is empty or missing.
     */
    private static final int MAX_AREA = 8;
    private ListView m_lvArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_para);
        setBackButton();
        setTitle(R.string.setting_area);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.ib_left)).setText(intent.getStringExtra("IT_NEXT_BACK"));
        String strBits = XmlDevice.getStrValue(intent.getStringExtra("IT_PARA"));
        if (strBits == null) {
            strBits = "";
        }
        // Example: "0101" gives 4 rows; an empty mask gives 8 unchecked rows.
        String[] arrayArea = new String[strBits.isEmpty() ? MAX_AREA : strBits.length()];
        for (int i = 0; i < arrayArea.length; i++) {
            // Labels are 1-based, so row 0 reads as area 1.
            arrayArea[i] = getString(R.string.setting_area_n, i + 1);
        }
        m_lvArea = (ListView) findViewById(R.id.lv_para);
        m_lvArea.setVisibility(View.VISIBLE);
        m_lvArea.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, arrayArea));
        m_lvArea.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < strBits.length(); i++) {
            // Checks rows where the mask has '1' and leaves the others unchecked; with an empty
            // mask nothing is checked.
            m_lvArea.setItemChecked(i, strBits.charAt(i) == '1');
        }
        Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sbBits = new StringBuilder();
                // getCount equals the row count, so the mask keeps its input length: "0101" with
                // area 1 also ticked saves as "1101".
                for (int i = 0; i < m_lvArea.getCount(); i++) {
                    sbBits.append(m_lvArea.isItemChecked(i) ? '1' : '0');
                }
                Intent data = new Intent();
                // The same bit value goes under both keys.
                data.putExtra("AREA", XmlDevice.setBitValue(sbBits.toString()));
                data.putExtra("IT_PARA", XmlDevice.setBitValue(sbBits.toString()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        btnSave.setText(R.string.all_save);
        btnSave.setVisibility(View.VISIBLE);
    }
}
