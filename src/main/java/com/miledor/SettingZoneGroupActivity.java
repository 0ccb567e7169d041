/*
 * Keeps a list of zone group records and replaces one record when a child editor returns with
 * RESULT_OK. onCreate creates the edit-item list, its adapter and the empty StructMutilList.
 * onActivityResult writes into that multi-list and then asks the adapter to redraw.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneGroupActivity extends MaBaseActivity{

    private boolean m_isLoading;
    private AdapterSimpleEdit m_simpleTextAdapter;
    private StructMutilList m_stSettingZoneGroup;
    private List<StructEditItem> m_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();

        m_list = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_list);
        m_stSettingZoneGroup = new StructMutilList();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        // The "POSITION" extra picks the slot, and the request code is used when the extra is
        // absent. List.set needs an existing index, so the slot must already be filled or
        // IndexOutOfBoundsException is thrown.
        int position = data.getIntExtra("POSITION", requestCode);
        HashMap<String, String> hm = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
        m_stSettingZoneGroup.getList().set(position, hm);
        m_simpleTextAdapter.notifyDataSetChanged();
    }
}
