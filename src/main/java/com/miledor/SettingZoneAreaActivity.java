/*
 * Holds zone names and type lists read from device XML replies, and updates one zone name when a
 * child editor returns. onCreate loads four localized string arrays and creates the empty backing
 * list, its adapter and the two type containers. The process methods parse a StructDocument and
 * append to those same containers, so they depend on onCreate having run first. onActivityResult
 * uses the request code as an index into m_listStruct, so the editor has to be started with the
 * row position as its request code.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneAreaActivity extends MaBaseActivity{

    /**
     * Name given to XmlDevice.parseMultilList in processZone to pick which list is read out of the
     * document.
     */
    private final String GET_NAME = "GetZone";

    private StructSettingListString m_stZoneTypes;
    private StructSettingListString m_stVoiceTypes;

    private AdapterXmlParam m_simpleTextAdapter;
    private List<StructXmlParam> m_listStruct;

    private boolean m_isLoading;

    private String[] m_zoneTypeLocal;
    private String[] m_zoneTypeLocalShort;
    private String[] m_alarmTypeLocal;
    private String[] m_alarmTypeLocalShort;

    private String[] m_zoneTypeSelectors;
    private String[] m_alarmTypeSelectors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_zone);
        setBackButton();

        m_zoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
        m_alarmTypeLocal = getResources().getStringArray(R.array.AlarmType);
        m_zoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
        m_alarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);

        m_listStruct = new ArrayList<StructXmlParam>();
        // Created before any data arrives; processZone fills m_listStruct afterward, and
        // onActivityResult edits it in place.
        m_simpleTextAdapter = new AdapterXmlParam(this, m_listStruct);

        m_stZoneTypes = new StructSettingListString();
        m_stVoiceTypes = new StructSettingListString();

        m_isLoading = true;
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
        // Any result other than RESULT_OK leaves the list untouched.
        if(resultCode != Activity.RESULT_OK){
           return;
        }
        HashMap<String, String> hm = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
        // requestCode selects the row: with request code 2, the third entry takes the returned
        // "Name" value. A code outside the list bounds throws IndexOutOfBoundsException.
        m_listStruct.get(requestCode).setXmlVal(hm.get("Name"));
        m_simpleTextAdapter.notifyDataSetChanged();
    }

    private void processZone(StructDocument stDocument) {
        StructMutilList stList = XmlDevice.parseMultilList(stDocument.getDocument(), GET_NAME);
        if (stList == null) {
            return;
        }
        StructXmlParam stXmlParam;
        HashMap<String, String> hm;
        // A map becomes a row only if it has a non-null "Name". Maps without the key, or with a
        // null value, are skipped, so row indexes can differ from indexes in stList.
        for (int i = 0; i < stList.getList().size(); i++) {
            hm = stList.getList().get(i);
            if (hm.containsKey("Name")) {
                if(hm.get("Name") == null){
                    continue;
                }
                stXmlParam = new StructXmlParam();
                stXmlParam.setXmlVal(hm.get("Name"));
                stXmlParam.setLabel("Name");
                m_listStruct.add(stXmlParam);
            }
        }
    }

    private void processZoneType(StructDocument stDocument) {
        StructSettingListString stListString = XmlDevice.parseGetListType(stDocument.getDocument(), "GetZoneType");
        if (stListString == null) {
            return;
        }
        // Appends rather than replaces, so calling this twice leaves duplicate entries.
        m_stZoneTypes.getList().addAll(stListString.getList());
    }

    private void processVoiceType(StructDocument stDocument) {
        StructSettingListString stListString = XmlDevice.parseGetListType(stDocument.getDocument(), "GetVoiceType");
        if (stListString == null) {
            return;
        }
        // Same append rule as the zone types, applied to the "GetVoiceType" list.
        m_stVoiceTypes.getList().addAll(stListString.getList());
    }

}
