/*
 * Lists the account's devices from the platform and offers menus of further screens. GetDevList is
 * sent on create and again on resume whenever MaApplication's area-list flag is up. Each
 * GetDevList reply replaces m_listDev, is saved to MaDataBase and redraws the RecyclerView.
 * Tapping a device records it as the controlled device in both MaApplication and NetManage, then
 * builds a menu of that device's screens. The More button builds a menu of app screens. Both menus
 * share the parallel lists m_listScreenName and m_listScreen, so the dialog's position picks the
 * intent at the same index.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MaApplication;
import com.activity.panel.SettingWirelessDeviceJsonActivity;
import com.activity.panel.SettingZoneAreaJsonActivity;
import com.activity.smart.MaWifiBluetoothConfigEsptouchActivity;
import com.activity.scene.SceneRelateJsonActivity;
import com.activity.scene.SceneTimerJsonActivity;
import com.adapter.AdapterDevices;
import com.adapter.AdapterDialogList;
import com.database.MaDataBase;
import com.miledor.SettingSystemActivity;
import com.miledor.SettingZoneActivity;
import com.ndk.manage.NetManage;
import com.service.AppUpdateService;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructUserId;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The start screen: the account's devices from the platform. Tapping a device offers its screens;
 * the title bar's right button offers the app's own screens.
 */
public class MaMainActivity extends MaBaseActivity {
    /**
     * The adapter holds this list object; replies refill it in place, so the adapter keeps seeing
     * current data.
     */
    private ArrayList<StructUserId> m_listDev = new ArrayList<StructUserId>();
    private AdapterDevices m_adapterDevices;
    /**
     * Labels for the open menu; entry i names the intent at index i of m_listScreen.
     */
    private ArrayList<String> m_listScreenName = new ArrayList<String>();
    /**
     * addScreen appends to this list and to m_listScreenName together, and both are cleared
     * together before each menu, so their indexes stay aligned.
     */
    private ArrayList<Intent> m_listScreen = new ArrayList<Intent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.all_devices);
        // The start screen has no back action; INVISIBLE keeps the button's space in the title
        // bar.
        findViewById(R.id.ib_left).setVisibility(View.INVISIBLE);
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppScreens();
            }
        });
        btnRight.setText(R.string.all_more);
        btnRight.setVisibility(View.VISIBLE);

        RecyclerView rvDevices = (RecyclerView) findViewById(R.id.rv_devices);
        rvDevices.setLayoutManager(new LinearLayoutManager(this));
        m_adapterDevices = new AdapterDevices(this, m_listDev);
        m_adapterDevices.setOnItemClickListner(new AdapterDevices.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDevScreens(m_listDev.get(position));
            }
        });
        rvDevices.setAdapter(m_adapterDevices);
        // Registered before the first request below, so its reply has a handler to reach.
        NetManage.getSingleton().registerHandler(m_handler);
        reqDevList();
        // The silent update check: the update notice opens only when a newer version is there.
        startService(new Intent(this, AppUpdateService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each return, as the other screens do in their own onResume.
        NetManage.getSingleton().registerHandler(m_handler);
        if (MaApplication.isUpdateAreaDevList()) {
            // Cleared before reloading, so one successful add triggers exactly one reload.
            MaApplication.setIsUpdateAreaDevList(false);
            reqDevList();
        }
    }

    private void reqDevList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "GetDevList", map), 0);
    }

    /**
     * Gives every screen the title and the back-button label extras and keeps both lists in step.
     * It returns the intent so callers can chain extras onto it. For example,
     * addScreen(R.string.time_defensing, X) adds that text at index n of the names and the intent
     * for X at index n of the screens.
     */
    private Intent addScreen(int s32NameId, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("IT_TITLE", getString(s32NameId));
        intent.putExtra("IT_NEXT_BACK", getString(R.string.all_devices));
        m_listScreenName.add(getString(s32NameId));
        m_listScreen.add(intent);
        return intent;
    }

    private void showDevScreens(StructUserId dev) {
        // The device is recorded before any of its screens can open, so they find it as the
        // controlled device.
        MaApplication.setCtrlDevId(dev.getId());
        NetManage.getSingleton().setDeviceId(dev.getId());
        m_listScreenName.clear();
        m_listScreen.clear();
        addScreen(R.string.time_defensing, SettingTimeDefenseNewJsonActivity.class);
        addScreen(R.string.setting_phone, SettingAlarmPhoneJsonActivity.class);
        addScreen(R.string.setting_phone_area, SettingAlarmPhoneNewJsonActivity.class);
        addScreen(R.string.setting_sys_password, SettingPasswordJsonActivity.class);
        addScreen(R.string.setting_video_status, SettingVideoStatusJsonActivity.class);
        addScreen(R.string.two_area_dev_group_add_steward, MaAssignDeviceActivity.class);
        addScreen(R.string.recorder_title, MaRecorderActivity.class);
        // The same scene screens open twice: once to add (IT_ADD) and once to edit entry 1
        // (IT_EDIT, IT_ID 1).
        addScreen(R.string.scene_relate_add, SceneRelateJsonActivity.class).putExtra("IT_CTRL", "IT_ADD");
        addScreen(R.string.scene_relate_edit, SceneRelateJsonActivity.class).putExtra("IT_CTRL", "IT_EDIT").putExtra("IT_ID", 1);
        addScreen(R.string.scene_timer_add, SceneTimerJsonActivity.class).putExtra("IT_CTRL", "IT_ADD");
        addScreen(R.string.scene_timer_edit, SceneTimerJsonActivity.class).putExtra("IT_CTRL", "IT_EDIT").putExtra("IT_ID", 1);
        addScreen(R.string.setting_system_set, SettingSystemActivity.class);
        addScreen(R.string.setting_zone, SettingZoneActivity.class);
        // IT_DATA_KEY 0, 1 and 2 open the one wireless screen under the remote, sensor and switch
        // titles.
        addScreen(R.string.wireless_title_remote, SettingWirelessDeviceJsonActivity.class).putExtra("IT_DATA_KEY", 0);
        addScreen(R.string.wireless_title_sensor, SettingWirelessDeviceJsonActivity.class).putExtra("IT_DATA_KEY", 1);
        addScreen(R.string.wireless_title_switch, SettingWirelessDeviceJsonActivity.class).putExtra("IT_DATA_KEY", 2);
        addScreen(R.string.setting_zone_list, SettingZoneAreaJsonActivity.class);
        // Runs after all device screens are added, so each of them, and none of the app screens,
        // carries the device's ID and type.
        for (Intent intent : m_listScreen) {
            intent.putExtra("IT_DEV_ID", dev.getId());
            intent.putExtra("IT_DEV_TYPE", dev.getType());
        }
        showScreens(dev.getName());
    }

    private void showAppScreens() {
        m_listScreenName.clear();
        m_listScreen.clear();
        // Set as soon as the More menu opens, whatever entry is then picked.
        MaApplication.setIsShowUpdateDialog(true);
        addScreen(R.string.soft_update_check, MaAppUpdateDialogActivity.class).putExtra("DIALOG_MODE", 1);
        addScreen(R.string.config_bluetooth_wifi, MaWifiBluetoothConfigEsptouchActivity.class);
        addScreen(R.string.setting_alarm_popup_sound, SettingSoundActivity.class);
        // The capture screen gets the account and the add-device mode.
        addScreen(R.string.title_add_device, MaCaptureJsonActivity.class).putExtra("IT_USER_INFO", MaApplication.getAccount())
                .putExtra(MaCaptureJsonActivity.ACTIVITY_CLASS, MaCaptureJsonActivity.ACTIVITY_ADD_DEVICE);
        showScreens(getString(R.string.all_more));
    }

    private void showScreens(String strTitle) {
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setAdapter(new AdapterDialogList(this, m_listScreenName), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes m_listScreen, matching the names list given to
                        // AdapterDialogList.
                        startActivity(m_listScreen.get(which));
                    }
                })
                .show();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != NetManage.WHAT_TAP) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            String[] arrayLabels = structDocument.getArrayLabels();
            // Only GetDevList replies are taken; others are left unhandled.
            if (!"GetDevList".equals(arrayLabels[arrayLabels.length - 1])) {
                return false;
            }
            StructMutilList structList = XmlDevice.parseMultilList(structDocument.getDocument(), "GetDevList");
            // A reply that fails to parse leaves the current list and the adapter unchanged.
            if (structList == null) {
                return false;
            }
            // The list is replaced as a whole, not merged, so devices missing from the reply
            // disappear.
            m_listDev.clear();
            for (HashMap<String, String> map : structList.getList()) {
                // Each row becomes a StructUserId from Id, Name, Status read as a 32-bit value and
                // DevType read as a 64-bit value.
                m_listDev.add(new StructUserId(XmlDevice.getStrValue(map.get("Id")), XmlDevice.getStrValue(map.get("Name")),
                        XmlDevice.getS32Value(map.get("Status")), XmlDevice.getS64Value(map.get("DevType"))));
            }
            LogUtil.d("devices: " + m_listDev.size());
            // Every accepted reply is also written to the local database.
            new MaDataBase().saveDevList(m_listDev);
            m_adapterDevices.notifyDataSetChanged();
            return true;
        }
    });
}
