/*
 * Lets the user pick a nearby Bluetooth LE device and a Wi-Fi network. It then sends the network
 * name and password to the device as a framed JSON request over GATT, and polls until the device
 * reports a network status of 4. A 3-second LE scan fills two parallel lists of devices and names,
 * and choosing one opens a GATT client. The client's callbacks discover services, store the UUIDs
 * of the services and characteristics they recognise, and request a 512-byte MTU. Every write goes
 * through writeData, which first schedules notification set-up on characteristic 2a2c of service
 * 180b; replies are parsed in onDescriptorWrite, which keeps sending getNetworkStatusReq until
 * status 4 arrives and then shows a success dialog. The UI thread, short-lived worker threads and
 * the Bluetooth callback threads all share the GATT client, the UUID fields and the scan and
 * finish flags.
 */
package com.activity.smart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterBlueList;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.smartdefense.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructHeaderBlue;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.view.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class MaWifiBluetoothConfigEsptouchActivity extends MaBaseActivity implements PermissionInterface {
    /**
     * Application context from MaApplication, used only to build the list adapters of the two pick
     * dialogs.
     */
    private Context m_context;

    /**
     * Devices found by the scan, in discovery order. Index i here matches index i of m_BlueName,
     * which is what the device dialog shows, and a click looks up the device by that same
     * position.
     */
    private ArrayList<BluetoothDevice> m_Bluelist;
    private ArrayList m_BlueName;
    /**
     * SSIDs offered in the Wi-Fi dialog. Each opening adds scan results to it and nothing here
     * clears it, so names from earlier openings stay listed.
     */
    private ArrayList m_SsidArr;

    /**
     * Set once the first status-4 reply is handled. After that no further getNetworkStatusReq is
     * sent and no second success dialog appears.
     */
    private boolean m_finish;
    private boolean m_showing;

    /**
     * Best RSSI seen during the current scan. The reset to -255 lies below any reported value, so
     * the next advertisement from a named device replaces or raises it.
     */
    private int m_BleRssi;

    private Button m_Btnconfig;

    private EditText m_edtPwd;

    private CheckBox m_cbShowPsw;

    private TextView m_tvBlueName;
    private TextView m_tvSsid;

    private String m_strSsid;
    private String m_strPwd;

    private AdapterBlueList m_adapterDialogList;

    /**
     * In milliseconds; the stop thread started by scanLeDevice sleeps this long before stopping
     * the LE scan.
     */
    private static final long SCAN_TIME = 3 * 1000;

    private BluetoothAdapter m_bluetoothAdapter;
    private BluetoothGatt m_BluetoothGatt;

    /**
     * True from startLeScan until the timer thread or a pick in the device dialog stops the scan.
     * Refresh only rescans while it is false, and the scan callback only rewrites the device label
     * while it is true.
     */
    private boolean m_isScanLe;

    /**
     * Values for m_BleStatue, which the GATT callbacks set as the connection moves between states.
     */
    private final int STATUE_NULL = 0;
    private final int STATUE_DSICONNECT = 1;
    private final int STATUE_SCANING = 2;
    private final int STATUE_CONNECTING = 3;
    private final int STATUE_CONNECTED = 4;
    /**
     * Named device with the strongest RSSI seen; a device with a different name replaces it only
     * when its RSSI is higher.
     */
    private BluetoothDevice m_Bludevice;
    private int m_BleStatue;

    private PermissionHelper m_permissionHelper;

    private LoadingDialog m_loadingDialog;

    /**
     * Most recent Wi-Fi scan results, reread each time the Wi-Fi dialog opens.
     */
    private List<ScanResult> m_listLocal;

    private WifiManager m_wifiManager;
    private LocationManager m_locationManager;

    private ArrayList m_listWifi;

    /**
     * UUIDs filled in by onServicesDiscovered, matched by the four hex digits after the first four
     * characters of the UUID string. Each stays null if the device lacks it, and the send paths
     * check service 180b and characteristic 2a2c for null before writing.
     */
    private UUID read_UUID_service_1800 = null;
    private UUID read_UUID_chara_DeviceName_2a00 = null;
    private UUID read_UUID_chara_Appearance_2a01 = null;

    private UUID indicate_UUID_service_1801 = null;
    private UUID indicate_UUID_chara_2a05 = null;
    private UUID indicate_UUID_chara_2b29 = null;
    private UUID indicate_UUID_chara_2b2a = null;

    private UUID write_UUID_service_180b = null;
    private UUID write_UUID_chara_2a2d = null;
    private UUID write_UUID_chara_2a2e = null;
    private UUID write_UUID_chara_2a2f = null;
    private UUID write_UUID_chara_2a2c = null;

    /**
     * Used both as the MTU requested after discovery and as the chunk size in writeData.
     */
    private final int ble_mtu = 512;
    /**
     * The request command, plus the two reply cmd values that onDescriptorWrite compares against.
     */
    private String m_reqBlueWifi ="setWifiConfigReq";
    private String m_resqBlueWifi = "setWifiConfigResp";
    private String m_resqNetwork = "getNetworkStatusResp";

    /**
     * Last setWifiConfigReq frame built by setWifiDate, header followed by JSON body, which
     * reqSetWifiInfo then writes.
     */
    private byte[] m_sendData;


    /**
     * initView runs last because it looks up the views, asks for permissions and Bluetooth, and
     * starts the first scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_bluetooth_config);

        setBackButton();

        initView();

    }

    /**
     * Once a scan has found devices, the label shows the first found name again after returning to
     * this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(m_BlueName.size() >0){
            m_tvBlueName.setText(m_BlueName.get(0).toString());
        }
    }

    /**
     * Releases the GATT client together with the activity, whichever device was last picked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(m_BluetoothGatt !=null){
            m_BluetoothGatt.close();
        }

    }

    /**
     * Order matters here: the device lists and m_tvBlueName must exist before scanLeDevice, which
     * clears the lists and writes the label.
     */
    private void initView() {
        m_context = MaApplication.getContext();

        m_listLocal = new ArrayList();
        m_SsidArr = new ArrayList();

        m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The boolean result is ignored; the SSID below is read regardless.
        m_wifiManager.setWifiEnabled(true);

        // getSSID returns the name in quotes, so splitting "\"Home\"" on the quote gives ["",
        // "Home"] and element 1 is the name. A value without quotes splits into one element and
        // leaves the SSID empty.
        String[] strArr = m_wifiManager.getConnectionInfo().getSSID().split("\"");

        if(strArr.length ==1){
            m_strSsid =  "";
        }else{
            m_strSsid = strArr[1];
        }

        m_tvSsid = (TextView) findViewById(R.id.tv_ssid);
        m_tvSsid.setOnClickListener(m_onclickLister);
        m_tvSsid.setText(m_strSsid);

        m_edtPwd = (EditText) findViewById(R.id.et_psw);

        m_tvBlueName = (TextView) findViewById(R.id.tv_bluetooth);
        m_tvBlueName.setOnClickListener(m_onclickLister);


        m_loadingDialog = new LoadingDialog(this);

        m_Btnconfig = (Button) findViewById(R.id.btn_start_config);
        m_Btnconfig.setOnClickListener(m_onclickLister);

        m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
        m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean bIsChecked) {
                if (bIsChecked) {

                    // Visible password input when checked, masked password input otherwise; both
                    // keep the text class.
                    m_edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

                } else {
                    m_edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        m_Bluelist = new ArrayList<BluetoothDevice>();
        m_BlueName = new ArrayList();


        // The helper asks for the permissions in getPermissions under request code 10000, and the
        // results come back through onRequestPermissionsResult.
        m_permissionHelper = new PermissionHelper(this, this);

        m_permissionHelper.requestPermissions();
        // Settings screens may be opened here, but the scan starts at once without waiting for
        // their results.
        reqPerssion();
        scanLeDevice();

        // The scan callback calls notifyDataSetChanged on this field, and showBlueName replaces it
        // with the adapter of the open dialog.
        m_adapterDialogList = new AdapterBlueList(m_context, m_BlueName);

    }

    /**
     * Runs on the UI thread: the GATT callback posts it there, so the callback thread returns.
     */
    private void showingConnectInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.smartconfig_esptouch_success);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Closes the screen after confirmation; onDestroy then closes the GATT client.
                finish();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On API 28 and up the location settings screen opens only when location is off. Below that a
     * GPS tip is always shown, since isLocationEnabled needs API 28.
     */
    private void reqPerssion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!m_locationManager.isLocationEnabled()) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        } else {
            ToastUtil.showTips(R.string.dialog_open_gps);
        }

        m_bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A missing or disabled adapter leads to the system enable-Bluetooth request; this intent
        // and the location intent both use request code 0.
        if (m_bluetoothAdapter == null || !m_bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
            return;
        }
    }


    /**
     * Only shows a tip when Wi-Fi is off; the device dialog still opens afterwards.
     */
    private void reqPerssionWifi() {
        if (!m_wifiManager.isWifiEnabled()) {
            ToastUtil.showTips(R.string.config_bluetooth_tip_search);
        }
    }


    /**
     * Starts a fresh 3-second LE scan, resetting the device lists and RSSI and closing any open
     * GATT client first.
     */
    private void scanLeDevice() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        m_bluetoothAdapter = bluetoothManager.getAdapter();


        m_BleRssi = -255;
        m_Bluelist.clear();
        m_BlueName.clear();

        // The field keeps pointing at the closed client until ConnectBlueDevice assigns a new one.
        if (m_BluetoothGatt != null) {
            m_BluetoothGatt.close();
        }

        m_bluetoothAdapter.startLeScan(m_leScanCallback);

        m_isScanLe = true;

        m_tvBlueName.setText(R.string.config_bluetooth_tip_search);

        // Timer thread: after SCAN_TIME it stops the scan and clears the flag. A pick in the
        // device dialog may already have stopped it, in which case stopLeScan is called a second
        // time.
        new Thread() {
            public void run() {
                try {

                    Thread.sleep(SCAN_TIME);
                    // 最多扫描三秒的设备

                    m_bluetoothAdapter.stopLeScan(m_leScanCallback);
                    m_isScanLe = false;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Connects with autoConnect set to true on a worker thread, so m_BluetoothGatt is assigned off
     * the UI thread. The transport-taking connectGatt overload exists from API 23, so below that
     * no client is opened.
     */
    private void ConnectBlueDevice(BluetoothDevice device) {

        // Closes the client of an earlier pick, so only one GATT client is held at a time.
        if (m_BluetoothGatt != null) {
            m_BluetoothGatt.close();
        }

        new Thread() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    m_BluetoothGatt = device.connectGatt(MaWifiBluetoothConfigEsptouchActivity.this, true, m_ConnectCallback, BluetoothDevice.TRANSPORT_LE);
                }
                try {
                    // The thread then waits 4 s and stops the LE scan, covering a scan that is
                    // still running.
                    Thread.sleep(4 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_bluetoothAdapter.stopLeScan(m_leScanCallback);
            }
        }.start();
    }

    /**
     * Calls a method named refresh on the current GATT client via reflection and discards its
     * result. Any exception, including a missing method, is only logged, and the 5 s sleep only
     * delays the end of this thread.
     */
    public void refreshDeviceCache() {
        new Thread() {
            public void run() {
                if (m_BluetoothGatt != null) {

                    try {
                        BluetoothGatt localBluetoothGatt = m_BluetoothGatt;
                        Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                        if (localMethod != null) {
                            ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                        }
                        Thread.sleep(5000);

                    } catch (Exception localException) {
                        LogUtil.e("An exception occured while refreshing device");
                    }
                }
            }
        }.start();
    }

    /**
     * Builds a getNetworkStatusReq frame the same way setWifiDate builds its frame: a
     * StructHeaderBlue header carrying the body length, followed by the JSON bytes. It writes the
     * frame on a worker thread and then triggers a cache refresh.
     */
    private void reqCheckWifiIsConn() {

        new Thread() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject();

                    obj.put("cmd", "getNetworkStatusReq");

                    byte[] strBody = obj.toString().getBytes();

                    StructHeaderBlue structHeaderBlue = new StructHeaderBlue();

                    // The body length is narrowed to short, so it keeps its value only up to 32767
                    // bytes.
                    structHeaderBlue.setData_size((short) strBody.length);

                    byte[] headerData = structHeaderBlue.getByteArrayOutputStream().toByteArray();
                    byte[] sendMsgData = new byte[strBody.length + headerData.length];

                    System.arraycopy(headerData, 0, sendMsgData, 0, headerData.length);
                    System.arraycopy(strBody, 0, sendMsgData, headerData.length, strBody.length);

                    // Before service discovery has found 180b and 2a2c nothing is sent, but
                    // refreshDeviceCache below still runs.
                    if (write_UUID_service_180b != null && write_UUID_chara_2a2c != null) {
                        writeData(write_UUID_service_180b, write_UUID_chara_2a2c, sendMsgData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();

        refreshDeviceCache();
    }

    /**
     * Checks the inputs, builds the setWifiConfigReq frame and writes it. The loading dialog
     * appears only when a write is actually attempted, and it is cancelled on the first status-4
     * reply.
     */
    private void reqSetWifiInfo() {


        m_strPwd = m_edtPwd.getText().toString().trim();

        // The SSID is empty when the connection had no quoted name and none was picked from the
        // Wi-Fi dialog.
        if (m_strSsid.isEmpty()) {
            ToastUtil.showTips(com.smartdefense.R.string.config_wifi_tip);
            return;
        }

        if (m_strPwd.isEmpty()) {
            ToastUtil.showTips(com.smartdefense.R.string.all_psw_hint);
            return;
        }


        // IOException and JSONException from framing, and any runtime exception from the write
        // path, are only printed here.
        try {
            setWifiDate();
            if (write_UUID_service_180b != null && write_UUID_chara_2a2c != null) {
                writeData(write_UUID_service_180b, write_UUID_chara_2a2c, m_sendData);
                m_loadingDialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds m_sendData. For example, SSID "Home" and password "abc" give a body like
     * {"cmd":"setWifiConfigReq","essid":"Home","password":"abc"}, and the header carries that
     * body's byte length. The body bytes come from getBytes with the platform default charset.
     */
    private void setWifiDate() throws IOException, JSONException {
        JSONObject obj = new JSONObject();

        obj.put("cmd", m_reqBlueWifi);
        obj.put("essid", m_strSsid.trim());
        obj.put("password", m_strPwd.trim());

        byte[] strBody = obj.toString().getBytes();

        StructHeaderBlue structHeaderBlue = new StructHeaderBlue();

        structHeaderBlue.setData_size((short) strBody.length);

        byte[] headerData = structHeaderBlue.getByteArrayOutputStream().toByteArray();
        m_sendData = new byte[strBody.length + headerData.length];

        System.arraycopy(headerData, 0, m_sendData, 0, headerData.length);
        System.arraycopy(strBody, 0, m_sendData, headerData.length, strBody.length);
    }


    /**
     * Opens the device pick dialog over m_BlueName; choosing an entry stops the scan and connects
     * to the device at the same index.
     */
    public void showBlueName() {

        m_showing = true;

        // A new adapter per opening; because the field is replaced, scan callbacks refresh the
        // list that is currently shown.
        m_adapterDialogList = new AdapterBlueList(m_context, m_BlueName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_list, null);

        ListView listview = view.findViewById(R.id.listview);


        ImageView iv_refresh = view.findViewById(R.id.iv_refresh);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh does nothing while a scan is running. When it does rescan, scanLeDevice
                // clears both lists, and the next found device notifies the adapter.
                if (!m_isScanLe) {
                    scanLeDevice();
                }
            }
        });
        listview.setAdapter(m_adapterDialogList);

        builder.setView(view);
        final Dialog dialog = builder.create();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Stopping the scan here keeps both lists from growing while the connection
                // starts.
                if (m_isScanLe) {
                    m_isScanLe = false;
                    m_bluetoothAdapter.stopLeScan(m_leScanCallback);

                }

                // The same position indexes both parallel lists.
                m_tvBlueName.setText(m_BlueName.get(position).toString());

                ConnectBlueDevice(m_Bluelist.get(position));

                m_showing = false;

                dialog.dismiss();

            }
        });

        dialog.show();

        // The window attributes are changed after show(): full width, 300 dp high and centred.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewUtil.dp2px(300);
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);

    }

    /**
     * Opens a dialog listing known SSIDs, and picking one replaces m_strSsid and the label. The
     * shared list layout's refresh icon acts as a close button here.
     */
    public void showWifiName() {

        m_adapterDialogList = new AdapterBlueList(m_context, m_SsidArr);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_list, null);

        ListView listview = view.findViewById(R.id.listview);
        TextView tv_title = view.findViewById(R.id.tv_title);

        tv_title.setText(R.string.all_wifi_list);

        ImageView iv_refresh = view.findViewById(R.id.iv_refresh);

        listview.setAdapter(m_adapterDialogList);
        builder.setView(view);
        final Dialog dialog = builder.create();

        // No new Wi-Fi scan is started here; getScanResults returns what the last system scan
        // found.
        m_listLocal = m_wifiManager.getScanResults();
        for (int i = 0; i < m_listLocal.size(); i++) {
            ScanResult scanResult = m_listLocal.get(i);
            // Skips duplicates and empty SSIDs, which hidden networks report.
            if (!m_SsidArr.contains(scanResult.SSID) && scanResult.SSID.length() > 0) {
                m_SsidArr.add(scanResult.SSID);
            }
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                m_strSsid = m_SsidArr.get(position).toString();
                m_tvSsid.setText(m_strSsid);

                dialog.dismiss();
            }
        });
        dialog.show();

        // The refresh icon is redrawn and reused as a close button for this dialog.
        iv_refresh.setBackgroundResource(R.drawable.all_edit_delete);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewUtil.dp2px(300);
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);

    }

    /**
     * Routes clicks from the config button, the device label and the SSID label to their handlers.
     */
    View.OnClickListener m_onclickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_start_config:
                    reqSetWifiInfo();
                    break;
                case R.id.tv_bluetooth:
                    reqPerssionWifi();
                    showBlueName();
                    break;

                case R.id.tv_ssid:
                    showWifiName();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Writes data to the given characteristic, split into chunks of ble_mtu bytes. For example,
     * 1100 bytes leave 1100 % 512 = 76, so sendCount is 2 + 1 = 3: chunks of 512, 512 and 76
     * bytes, issued back to back.
     */
    private void writeData(final UUID service_uuid, final UUID Characteristic_uuid, byte[] data) {

        // Notification set-up always targets 180b/2a2c, whatever UUIDs were passed in, and it runs
        // 2 s later on its own thread.
        setBleNotify(write_UUID_service_180b, write_UUID_chara_2a2c);

        BluetoothGattService service = m_BluetoothGatt.getService(service_uuid);
        BluetoothGattCharacteristic chara =
                service.getCharacteristic(Characteristic_uuid);

        // Data of exactly ble_mtu bytes or fewer goes out in one write; the chunking path handles
        // only larger data.
        if (data.length > ble_mtu) {
            int sendCount = 0;

            if ((data.length % ble_mtu) != 0) {
                sendCount = data.length / ble_mtu + 1;
            } else {
                sendCount = data.length / ble_mtu;
            }

            for (int i = 0; i < sendCount; i++) {

                // Only the last chunk can be shorter; its length is what remains after i full
                // chunks.
                if (i == sendCount - 1) {
                    byte[] dataSub = new byte[(data.length - i * ble_mtu)];
                    System.arraycopy(data, i * ble_mtu, dataSub, 0, (data.length - i * ble_mtu));
                    chara.setValue(dataSub);
                    m_BluetoothGatt.writeCharacteristic(chara);
                } else {
                    byte[] dataSub = new byte[(ble_mtu)];
                    System.arraycopy(data, i * ble_mtu, dataSub, 0, ble_mtu);
                    chara.setValue(dataSub);
                    m_BluetoothGatt.writeCharacteristic(chara);
                }
            }

        } else {
            chara.setValue(data);
            m_BluetoothGatt.writeCharacteristic(chara);
        }


    }

    /**
     * Requests a read of the characteristic, whose result arrives in onCharacteristicRead, then
     * starts a cache refresh.
     */
    private void readData(final UUID service_uuid, final UUID Characteristic_uuid) {

        BluetoothGattService service = m_BluetoothGatt.getService(service_uuid);
        BluetoothGattCharacteristic chara =
                service.getCharacteristic(Characteristic_uuid);

        BluetoothGattCharacteristic readCharacteristic = m_BluetoothGatt.getService(service_uuid).getCharacteristic(Characteristic_uuid);

        m_BluetoothGatt.readCharacteristic(readCharacteristic);

        refreshDeviceCache();
    }

    /**
     * Enables notifications on the characteristic after a 2 s delay. It does nothing if either
     * UUID is null. Each descriptor write completes in onDescriptorWrite, which is where replies
     * are parsed.
     */
    private void setBleNotify(final UUID service_uuid, final UUID Characteristic_uuid) {

        if (service_uuid == null) return;

        if (Characteristic_uuid == null) return;

        // The set-up 2 s later goes to the client of this write; a device picked meanwhile has a
        // new client whose services may not be discovered yet.
        final BluetoothGatt gatt = m_BluetoothGatt;

        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000);
                    BluetoothGattCharacteristic characteristic = gatt.getService(service_uuid)
                            .getCharacteristic(Characteristic_uuid);

                    // setCharacteristicNotification only turns on local delivery. Writing
                    // ENABLE_NOTIFICATION_VALUE to the descriptors below tells the device, and
                    // that happens only when local enabling succeeded.
                    boolean success = gatt.setCharacteristicNotification(characteristic, true);
                    if (success) {

                        List<BluetoothGattDescriptor> descriptorList = gatt.getService(service_uuid).getCharacteristic(Characteristic_uuid).getDescriptors();

                        if (descriptorList != null && descriptorList.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptorList) {

                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                                gatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    //蓝牙回调函数
    private BluetoothAdapter.LeScanCallback m_leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs once per advertisement received. Devices without a name are ignored entirely, both
        // for the strongest-signal tracking and for the list.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getName() != null) {
                if (m_Bludevice == null) {
                    m_Bludevice = device;
                    m_BleRssi = rssi;
                } else if (!device.getName().equals(m_Bludevice.getName())) {
                    if (m_BleRssi < rssi) {
                        m_Bludevice = device;
                        m_BleRssi = rssi;
                    }
                } else {
                    if (m_BleRssi < rssi) {
                        m_BleRssi = rssi;
                    }
                }
                // BluetoothDevice equality is by address, so each device is listed once, and its
                // name is appended at the same index.
                if (!m_Bluelist.contains(device)) {
                    m_Bluelist.add(device);
                    m_BlueName.add(device.getName());
                    m_adapterDialogList.notifyDataSetChanged();
                }
            }
            // While scanning, the label keeps showing the first device found.
            if (m_BlueName.size() > 0) {
                if (m_isScanLe) {
                    m_tvBlueName.setText(m_BlueName.get(0).toString());
                }
            }
        }
    };

    //蓝牙连接、数据回调
    private final BluetoothGattCallback m_ConnectCallback = new BluetoothGattCallback() {
        // On success, a connected state starts service discovery. Any non-success status closes
        // the client held in the field and reports failure, while a success status with another
        // state changes nothing.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    ToastUtil.showTips(R.string.config_bluetooth_connect_success);

                    gatt.discoverServices(); //成功，才可以发现服务！

                    m_BleStatue = STATUE_CONNECTING;
                }
            } else {

                // Closes the field, which is the latest client, rather than the gatt argument.
                m_BluetoothGatt.close();

                ToastUtil.showTips(R.string.real_connect_fail);
                m_BleStatue = STATUE_DSICONNECT;
            }
        }


        // Records the discovered UUIDs and requests the MTU. The UUID scan is posted to the UI
        // thread, so it may finish after the requestMtu call below.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            m_BleStatue = STATUE_CONNECTED;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    List<BluetoothGattService> bluServiceList = gatt.getServices();
                    String str_service = "";
                    String str_Characteristic = "";

                    for (BluetoothGattService mbluetoothGattService : bluServiceList) {
                        // For a 128-bit UUID such as 00001800-0000-1000-8000-00805f9b34fb,
                        // characters 4 to 8 are "1800", the 16-bit short form that the branches
                        // below compare.
                        str_service = mbluetoothGattService.getUuid().toString().substring(4, 8);

                        if ("1800".equals(str_service)) {
                            read_UUID_service_1800 = mbluetoothGattService.getUuid();
                            List<BluetoothGattCharacteristic> set1_Characteristics = mbluetoothGattService.getCharacteristics();

                            for (BluetoothGattCharacteristic mBluetoothGattCharacteristic : set1_Characteristics) {
                                str_Characteristic = mBluetoothGattCharacteristic.getUuid().toString().substring(4, 8);

                                if ("2a00".equals(str_Characteristic)) {
                                    read_UUID_chara_DeviceName_2a00 = mBluetoothGattCharacteristic.getUuid();
                                } else if ("2a01".equals(str_Characteristic)) {
                                    read_UUID_chara_Appearance_2a01 = mBluetoothGattCharacteristic.getUuid();
                                } else {
                                    LogUtil.d("str_Characteristic:" + str_Characteristic);
                                }
                            }
                        } else if ("1801".equals(str_service)) {
                            indicate_UUID_service_1801 = mbluetoothGattService.getUuid();
                            List<BluetoothGattCharacteristic> set1_Characteristics = mbluetoothGattService.getCharacteristics();

                            for (BluetoothGattCharacteristic mBluetoothGattCharacteristic : set1_Characteristics) {
                                str_Characteristic = mBluetoothGattCharacteristic.getUuid().toString().substring(4, 8);

                                if ("2a05".equals(str_Characteristic)) {
                                    indicate_UUID_chara_2a05 = mBluetoothGattCharacteristic.getUuid();
                                } else if ("2b29".equals(str_Characteristic)) {
                                    indicate_UUID_chara_2b29 = mBluetoothGattCharacteristic.getUuid();
                                } else if ("2b2a".equals(str_Characteristic)) {
                                    indicate_UUID_chara_2b2a = mBluetoothGattCharacteristic.getUuid();
                                } else {
                                    LogUtil.d("str_Characteristic:" + str_Characteristic);
                                }
                            }
                        } else if ("180b".equals(str_service)) {
                            write_UUID_service_180b = mbluetoothGattService.getUuid();
                            List<BluetoothGattCharacteristic> set1_Characteristics = mbluetoothGattService.getCharacteristics();

                            for (BluetoothGattCharacteristic mBluetoothGattCharacteristic : set1_Characteristics) {
                                str_Characteristic = mBluetoothGattCharacteristic.getUuid().toString().substring(4, 8);

                                if ("2a2d".equals(str_Characteristic)) {
                                    write_UUID_chara_2a2d = mBluetoothGattCharacteristic.getUuid();
                                } else if ("2a2e".equals(str_Characteristic)) {
                                    write_UUID_chara_2a2e = mBluetoothGattCharacteristic.getUuid();
                                } else if ("2a2f".equals(str_Characteristic)) {
                                    write_UUID_chara_2a2f = mBluetoothGattCharacteristic.getUuid();
                                } else if ("2a2c".equals(str_Characteristic)) {
                                    write_UUID_chara_2a2c = mBluetoothGattCharacteristic.getUuid();
                                }
                            }
                        } else {
                            LogUtil.d("str_service:" + str_service);
                        }
                    }
                }
            });

            // Asks for the same 512 bytes that writeData uses as its chunk size.
            m_BluetoothGatt.requestMtu(ble_mtu);
        }

        // The read result is not used here.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            int charaProp = characteristic.getProperties();
        }

        // Every completed write, including each chunk, triggers a read of 180b/2a2c and a cache
        // refresh.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            readData(write_UUID_service_180b, write_UUID_chara_2a2c);

        }

        // Notification values arrive here but are not handled; replies are read in
        // onDescriptorWrite from the characteristic's stored value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

        }

        // Parses the characteristic's current value as a reply: a StructHeaderBlue header read
        // through ReverseDataInput, followed by JSON.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            final byte[] dataArray = descriptor.getCharacteristic().getValue();
            ByteArrayInputStream baInputStream = new ByteArrayInputStream(dataArray);
            DataInputStream din = new DataInputStream(baInputStream);
            ReverseDataInput reverseDin = new ReverseDataInput(din);
            StructHeaderBlue structHeaderBlue = new StructHeaderBlue();

            try {
                structHeaderBlue.readObject(reverseDin);

                boolean bIsHead = true;

                // The header is accepted only when every magic byte equals the default magic of a
                // freshly built StructHeaderBlue.
                for (int i = 0; i < structHeaderBlue.getAu8Magic().length; i++) {
                    if (structHeaderBlue.getAu8Magic()[i] != new StructHeaderBlue().getAu8Magic()[i]) {

                        bIsHead = false;
                    }
                }

                // JSON body follows the 8-byte header, as UTF-8
                String str = new String(dataArray, 8, dataArray.length - 8, StandardCharsets.UTF_8);

                boolean bIsSuccess = false;
                // Frames with a wrong magic are neither parsed nor answered.
                if(bIsHead) {
                    JSONObject json = JSON.parseObject(str);

                    // A successful setWifiConfigResp is only logged; the status polling below is
                    // what ends the exchange.
                    if (json.getString("cmd").equals(m_resqBlueWifi) && json.getIntValue("error") == 0) {

                        LogUtil.d("setting wifi secuess");

                    } else if (json.getString("cmd").equals(m_resqNetwork)) {
                        // Only the first reply with status 4 cancels the loading dialog and marks
                        // success; later ones find m_finish set.
                        if (json.getIntValue("status") == 4 && !m_finish) {
                            m_loadingDialog.cancel();

                            LogUtil.d("check net connect ");
                            m_finish = true;
                            bIsSuccess = true;
                        }
                    }

                    // Every frame that passes the header check sends a new getNetworkStatusReq,
                    // until status 4 has come.
                    if (!m_finish) {
                        reqCheckWifiIsConn();
                    }
                }

                // The success dialog shows once, for the first status 4.
                if(bIsSuccess) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showingConnectInfo();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Lets the helper handle its own request code first; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Permissions requested by the helper at start-up, covering Bluetooth, Wi-Fi, location and
     * network state.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
        };
    }

    /**
     * Must not clash with other request codes that reach onRequestPermissionsResult.
     */
    @Override
    public int getPermissionsRequestCode() {
        //设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
        return 10000;
    }

    /**
     * No action on grant or denial; the scan has already been started in initView either way.
     */
    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {


    }
}
