/*
 * Works in one of two modes, chosen by whether a list arrives in IT_HMDATA. Both modes keep the
 * type prefix of IT_PARA, up to and including '|', in m_strType and put it back in front of the
 * returned value. That way the caller gets a value typed like the one it sent. Pick mode returns
 * early, so the text field and the Save button are set up only in edit mode.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.smartdefense.R;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.List;

/**
 * The value editor. IT_PARA is a typed value "TYPE,params|value": the value is edited (STR,n at
 * most n characters, STR,0 any number, S32/S64 digits) and returned as IT_PARA with the same
 * type. Given a list as IT_HMDATA it is a pick list instead: IT_PARA is the chosen index,
 * returned as IT_POSITION and as IT_PARA (the chosen name, or the index with IT_PARA's type when
 * it came typed).
 */
public class SettingEditParaActivity extends MaBaseActivity {
    /**
     * Stays empty when IT_PARA is missing or has no '|'; results are then returned untyped.
     */
    private String m_strType = ""; // 值类型, 含 '|'
    private EditText m_etPara;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_para);
        setBackButton();
        Intent intent = getIntent();
        if (intent.getStringExtra("IT_NEXT_BACK") != null) {
            ((TextView) findViewById(R.id.ib_left)).setText(intent.getStringExtra("IT_NEXT_BACK"));
        }
        String strTitle = intent.getStringExtra("IT_TITLE");
        setTitle(strTitle != null ? strTitle : getString(R.string.all_edit));
        String strPara = intent.getStringExtra("IT_PARA");
        // Example: "STR,16|abc" gives s32Bar 6 and m_strType "STR,16|"; "abc" gives -1 and an
        // empty type.
        int s32Bar = strPara == null ? -1 : strPara.indexOf('|');
        m_strType = s32Bar < 0 ? "" : strPara.substring(0, s32Bar + 1);
        // A present list selects pick mode; m_etPara then stays null.
        final List listPick = (List) intent.getSerializableExtra("IT_HMDATA");
        if (listPick != null) {
            ListView lvPara = (ListView) findViewById(R.id.lv_para);
            lvPara.setVisibility(View.VISIBLE);
            lvPara.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_single_choice, listPick));
            lvPara.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            strPara = XmlDevice.getStrValue(strPara);
            // A row is checked only when the value read by XmlDevice.getStrValue is all digits and
            // below the list's size; otherwise no row starts checked.
            if (strPara != null && strPara.matches("\\d+") && Integer.parseInt(strPara) < listPick.size()) {
                lvPara.setItemChecked(Integer.parseInt(strPara), true);
            }
            lvPara.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    data.putExtra("IT_POSITION", position);
                    // Typed: m_strType "S32,0|" and position 2 return "S32,0|2". Untyped: the list
                    // item's text is returned.
                    data.putExtra("IT_PARA", m_strType.isEmpty() ? listPick.get(position).toString() : m_strType + position);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            return;
        }
        m_etPara = (EditText) findViewById(R.id.et_para);
        m_etPara.setVisibility(View.VISIBLE);
        // Example: "STR,16|" splits to ["STR","16"]. An empty type splits to [""], which matches
        // neither branch, so the field gets no limit and no number keyboard.
        String[] arrayType = m_strType.replace("|", "").split(",");
        // STR,0 skips the filter and allows any length.
        if (arrayType[0].equals("STR") && arrayType.length > 1 && Integer.parseInt(arrayType[1]) > 0) {
            m_etPara.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(arrayType[1]))});
        } else if (arrayType[0].equals("S32") || arrayType[0].equals("S64")) {
            // Signed whole numbers only, for S32 and S64.
            m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        m_etPara.setText(XmlDevice.getStrValue(strPara));
        Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The prefix is put back unchanged, so the result keeps the type the caller sent.
                data.putExtra("IT_PARA", m_strType + m_etPara.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        btnSave.setText(R.string.all_save);
        btnSave.setVisibility(View.VISIBLE);
    }
}
