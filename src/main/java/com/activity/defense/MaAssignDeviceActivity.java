/*
 * A form that gathers owner id, validity period, operating level, two contacts, notes and location
 * for one device (id from "IT_DEV_ID") and sends them as a "PreDistribute" request through
 * NetManage. The commit button runs reqAssignDevice, which checks the owner id, builds an XML
 * buffer from a key map and shows a wait dialog. The reply comes back as a WHAT_TAP message to
 * m_handler, which closes the wait dialog and finishes the screen on success. Both time fields
 * share one picker dialog, and m_tvSetTimeTemp records which field its confirm button writes to.
 * Taps on latitude or longitude start location and copy the last stored fix, if any, into the
 * address and coordinate fields.
 */
package com.activity.defense;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.MaApplication;
import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.LocationUtil;
import com.view.LoadingDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaAssignDeviceActivity extends MaBaseActivity {

    /**
     * Device id from the intent; it is sent both as DevId and as Psw.
     */
    private String m_strDevId;
    /**
     * Rebuilt on every time-field tap; closed by its confirm button or in onDestroy.
     */
    private Dialog m_dialogSetTime;
    private LoadingDialog m_dialogWait;
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;
    /**
     * Field the time dialog writes to; set just before showSetTimeDialog is called.
     */
    private TextView m_tvSetTimeTemp;
    /**
     * Spinner position used directly as DevOptType; stays 0 until the spinner reports a selection.
     */
    private int m_s32DevOperatingLevel;
    private EditText m_etUserId;
    private TextView m_tvOpenTime;
    private TextView m_tvExpireTime;
    private EditText m_etUserIndustry;
    private EditText m_etUserEmail;
    private EditText m_etDeviceContacts1;
    private EditText m_etDeviceContacts1Number;
    private EditText m_etDeviceContacts1PhoneNumber;
    private EditText m_etDeviceContacts1Address;
    private EditText m_etDeviceContacts2;
    private EditText m_etDeviceContacts2Number;
    private EditText m_etDeviceContacts2PhoneNumber;
    private EditText m_etDeviceContacts2Address;
    private EditText m_etDeviceNote;
    private EditText m_etDeviceInstallationAddress;
    /**
     * These two fields are filled only from a location fix and are sent as their displayed text.
     */
    private TextView m_tvDeviceLatitude;
    private TextView m_tvDeviceLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        setContentView(R.layout.activity_ma_assign_device);
        setTitle(R.string.two_area_dev_group_add_steward);
        setBackButton();

        //注册Handler消息
        NetManage.getSingleton().registerHandler(m_handler);

        //初始化定位
        LocationUtil.initLbs();

        m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");
        // The title bar's right button becomes the commit button.
        Button btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnCommit.setVisibility(View.VISIBLE);
        btnCommit.setText(R.string.all_commit);

        m_etUserId = findViewById(R.id.et_user_id);

        // Time fields are tappable text views, not edit boxes, so dates are entered only through
        // the picker dialog.
        m_tvOpenTime = (TextView) ViewUtil.setViewListener(this, R.id.tv_open_time, m_onClickListener);
        m_tvExpireTime = (TextView) ViewUtil.setViewListener(this, R.id.tv_expire_time, m_onClickListener);
        m_etUserIndustry = findViewById(R.id.et_user_industry);
        m_etUserEmail = findViewById(R.id.et_user_email);
        m_etDeviceContacts1 = findViewById(R.id.et_device_contacts1);
        m_etDeviceContacts1Number = findViewById(R.id.et_device_contacts1_number);
        m_etDeviceContacts1PhoneNumber = findViewById(R.id.et_device_contacts1_phone_number);
        m_etDeviceContacts1Address = findViewById(R.id.et_device_contacts1_address);
        m_etDeviceContacts2 = findViewById(R.id.et_device_contacts2);
        m_etDeviceContacts2Number = findViewById(R.id.et_device_contacts2_number);
        m_etDeviceContacts2PhoneNumber = findViewById(R.id.et_device_contacts2_phone_number);
        m_etDeviceContacts2Address = findViewById(R.id.et_device_contacts2_address);
        m_etDeviceNote = findViewById(R.id.et_device_note);
        m_etDeviceInstallationAddress = findViewById(R.id.et_device_installation_address);
        m_tvDeviceLatitude = findViewById(R.id.tv_device_latitude);
        m_tvDeviceLongitude = findViewById(R.id.tv_device_longitude);

        ViewUtil.setViewListener(this, R.id.tv_device_latitude, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_device_longitude, m_onClickListener);

        Spinner spinnerOperatingLevel = findViewById(R.id.spinner_operating_level);
        spinnerOperatingLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                m_s32DevOperatingLevel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        m_dialogWait = new LoadingDialog(this);
        // Default period: the open time is now, and the expiry is whatever
        // DateUtil.getNextMonthTime(12) returns; the user id field is filled with the id saved by
        // the last commit.
        m_tvOpenTime.setText(DateUtil.getCurrentTime());       //获取当前系统时间
        m_tvExpireTime.setText(DateUtil.getNextMonthTime(12));
        m_etUserId.setText(MaApplication.getUserTermina());
    }

    /**
     * Activity又展现在用户面前时调用
     */
    @Override
    protected void onResume() {
        // Registered on every resume as well as in onCreate, so replies reach this handler when
        // the screen comes back to the front.
        NetManage.getSingleton().registerHandler(m_handler);        //注册Handler消息
        super.onResume();
    }


    /**
     * Activity退出到后台时调用
     */
    @Override
    protected void onStop() {
        // Location stops when the screen is hidden and restarts only when a coordinate field is
        // tapped again.
        LocationUtil.reqStopLocation();                             //停止定位
        super.onStop();
    }

    /**
     * 　发布预安装设备
     */
    private void reqAssignDevice() {
        MaDataBase base = new MaDataBase();
        HashMap<String, String> map = new HashMap<>();
        map.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        map.put("DevId",XmlDevice.setStrValue(m_strDevId));
        // The alias comes from the local database for this device id.
        map.put("DevAlias",XmlDevice.setStrValue(base.getDevAlias(m_strDevId)));

        String strUserId = m_etUserId.getText().toString().trim();
        // An empty or whitespace-only owner id stops here before anything is saved or sent; no
        // other field is checked, so empty contacts or coordinates go out as empty strings.
        if (TextUtils.isEmpty(strUserId)) {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }

        // Saved before sending, so the next time this screen opens the id is pre-filled even if
        // the server rejects the request.
        MaApplication.setUserTermina(strUserId);
        map.put("DevOwnerId",XmlDevice.setStrValue(strUserId));
        map.put("Psw",XmlDevice.setStrValue(m_strDevId));
        map.put("StartTime", XmlDevice.setStrValue(m_tvOpenTime.getText().toString()));
        map.put("EndTime", XmlDevice.setStrValue(m_tvExpireTime.getText().toString()));
        // The spinner index goes as an integer value, while every other field goes as a string.
        map.put("DevOptType", XmlDevice.setS32Value(m_s32DevOperatingLevel));
        map.put("Email", XmlDevice.setStrValue(m_etUserEmail.getText().toString().trim()));
        map.put("LinkMan1", XmlDevice.setStrValue(m_etDeviceContacts1.getText().toString().trim()));
        map.put("LinkMan2", XmlDevice.setStrValue(m_etDeviceContacts2.getText().toString().trim()));
        map.put("LinkMan1Tel", XmlDevice.setStrValue(m_etDeviceContacts1Number.getText().toString().trim()));
        map.put("LinkMan2Tel", XmlDevice.setStrValue(m_etDeviceContacts2Number.getText().toString().trim()));
        map.put("LinkMan1Mobile", XmlDevice.setStrValue(m_etDeviceContacts1PhoneNumber.getText().toString().trim()));
        map.put("LinkMan2Mobile", XmlDevice.setStrValue(m_etDeviceContacts2PhoneNumber.getText().toString().trim()));
        map.put("LinkMan1Addr", XmlDevice.setStrValue(m_etDeviceContacts1Address.getText().toString().trim()));
        map.put("LinkMan2Addr", XmlDevice.setStrValue(m_etDeviceContacts2Address.getText().toString().trim()));
        map.put("Remarks", XmlDevice.setStrValue(m_etDeviceNote.getText().toString().trim()));
        map.put("DevLocation", XmlDevice.setStrValue(m_etDeviceInstallationAddress.getText().toString().trim()));
        map.put("Longitude", XmlDevice.setStrValue(m_tvDeviceLongitude.getText().toString().trim()));
        map.put("Latitude", XmlDevice.setStrValue(m_tvDeviceLatitude.getText().toString().trim()));
        // BusinessType is always sent as 1 from this screen.
        map.put("BusinessType", XmlDevice.setS32Value(1));
        // The request is built under the labels "Pat" and "PreDistribute"; the handler matches
        // replies by that last label.
        byte[] buffer = XmlDevice.setSimplePara("Pat","PreDistribute", map);
        // Sending is asynchronous; the result arrives later as NetManage.WHAT_TAP in m_handler.
        NetManage.getSingleton().reqTap(buffer, 227);
        // Dismissed by any WHAT_TAP reply, or in onDestroy.
        m_dialogWait.show();
    }

    /**
     * 　设置时间
     */
    private void showSetTimeDialog() {
        // A fresh view is inflated each time, so the pickers start at their own defaults rather
        // than at the field's current text.
        View view = View.inflate(this, R.layout.dialog_set_time, null);
        m_datePicker = view.findViewById(R.id.datepicker);
        m_timePicker = view.findViewById(R.id.timepicker);

        //调整显示日期控件的大小
        LinearLayout linearLayoutDatePicker = (LinearLayout) m_datePicker.getChildAt(0);
        // Walks the DatePicker's internal view tree (first child, then its first child) and gives
        // each NumberPicker column 5-pixel side margins so the columns fit; setMargins takes
        // pixels, not dp.
        LinearLayout linearLayoutPicker = (LinearLayout) linearLayoutDatePicker.getChildAt(0);
        for (int j = 0; j < linearLayoutPicker.getChildCount(); j++) {
            if (linearLayoutPicker.getChildAt(j) instanceof NumberPicker) {
                NumberPicker newPicker = (NumberPicker) linearLayoutPicker.getChildAt(j);
                ViewGroup.LayoutParams params = newPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
                }
                marginLayoutParams.setMargins(5, 0, 5, 0);
                newPicker.setLayoutParams(marginLayoutParams);
            }
        }

        //调整显示时间控件的大小  timepicker
        LinearLayout linearLayoutTimePicker = (LinearLayout) m_timePicker.getChildAt(0);
        // The hour picker is expected as the first child of the TimePicker's root layout; its
        // margins are cleared.
        if (linearLayoutTimePicker.getChildAt(0) instanceof NumberPicker) {
            //设置小时
            NumberPicker newPicker = (NumberPicker) linearLayoutTimePicker.getChildAt(0);
            ViewGroup.LayoutParams params = newPicker.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginLayoutParams.setMargins(0, 0, 0, 0);
            newPicker.setLayoutParams(marginLayoutParams);
        }

        //分钟
        LinearLayout linearLayoutTimePickerNumber = (LinearLayout) linearLayoutTimePicker.getChildAt(1);
        // The second child of the TimePicker's root holds the minute picker and any other columns;
        // their margins are cleared too.
        for (int j = 0; j < linearLayoutTimePickerNumber.getChildCount(); j++) {
            if (linearLayoutTimePickerNumber.getChildAt(j) instanceof NumberPicker) {
                NumberPicker newPicker = (NumberPicker) linearLayoutTimePickerNumber.getChildAt(j);
                ViewGroup.LayoutParams params = newPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
                }
                marginLayoutParams.setMargins(0, 0, 0, 0);
                newPicker.setLayoutParams(marginLayoutParams);
            }
        }

        //设置确定按钮的事件监听器
        ButtonUtil.setButtonListener(view, R.id.btn_confirm_time, m_onClickListener);

        // A new Dialog replaces the previous reference on every call.
        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(view);   //设置视图
        m_dialogSetTime.show();                 //显示对话框
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_right:
                    // Validation happens inside reqAssignDevice; a failed check only shows a
                    // toast.
                    reqAssignDevice();
                    break;
                case R.id.tv_open_time:
                    m_tvSetTimeTemp = m_tvOpenTime;
                    showSetTimeDialog();
                    break;
                case R.id.tv_expire_time:
                    m_tvSetTimeTemp = m_tvExpireTime;
                    showSetTimeDialog();
                    break;
                case R.id.btn_confirm_time: {
                    m_dialogSetTime.dismiss();   //关闭对话框
                    Calendar calendar = java.util.Calendar.getInstance();
                    // DatePicker months are zero-based just like Calendar's, so they pass straight
                    // through; seconds are not set, so they keep the current clock's seconds.
                    // Example: month 2, day 5, 10:07 formats as "-03-05 10:07:ss", where ss is the
                    // current second.
                    calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth()
                            , m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String strTime = dateFormat.format(calendar.getTime());
                    m_tvSetTimeTemp.setText(strTime);
                }
                break;
                case R.id.tv_device_latitude:
                case R.id.tv_device_longitude: {
                    // Starts location but reads the stored fix right away; if it is still null
                    // nothing is filled, and a later tap fills the fields once a fix exists.
                    LocationUtil.reqStartLocation();
                    if (LocationUtil.getbdLocation() != null) {
                        m_etDeviceInstallationAddress.setText(LocationUtil.getbdLocation().getAddrStr());
                        m_tvDeviceLatitude.setText(String.valueOf(LocationUtil.getbdLocation().getLatitude()));
                        m_tvDeviceLongitude.setText(String.valueOf(LocationUtil.getbdLocation().getLongitude()));
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NetManage.WHAT_TAP: {         //　发布预安装设备
                    // The wait dialog closes for any WHAT_TAP reply, even one whose label is not
                    // "PreDistribute".
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document document = structDocument.getDocument();
                    String[] arrayLabels = structDocument.getArrayLabels();
                    // Only a reply whose last label is "PreDistribute" is handled; on success the
                    // screen closes, and on failure it stays open so the user can retry.
                    if ("PreDistribute".equals(arrayLabels[arrayLabels.length - 1])) {
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.two_area_dev_group_assign_success);
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                }
                break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Dialogs that are still showing are dismissed before the activity is destroyed;
        // m_dialogSetTime is null if no time field was ever tapped.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        if (m_dialogSetTime != null && m_dialogSetTime.isShowing()) {
            m_dialogSetTime.dismiss();
        }
        super.onDestroy();
    }
}
