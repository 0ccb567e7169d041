/*
 * Lists a device's timed arming schedules, loads and saves them as JSON requests sent through the
 * NetManage singleton, and opens an editor activity to add, change or delete entries. The device
 * type picks the protocol: panels accepted by DeviceUtil.checkIsGsm6DPanel use the host area-timer
 * get/set pair, and all others use the server alarm-timer pair. Replies reach m_handler, which
 * rebuilds the parallel lists m_W, m_T, m_S and m_M together with the display list m_listParam.
 * onActivityResult and the dialog chain update those same lists by index, so they must stay
 * aligned. changeState shows the loading animation while a request is pending and hides the save
 * button until the next reply arrives.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MaApplication;
import com.adapter.AdapterTimeDefense;
import com.bean.TimeDefencesPara;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.DeviceUtil;
import com.util.WheelUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingTimeDefenseNewJsonActivity extends MaBaseActivity {
    private Button m_btnSave;
    private TextView m_tvSelectTime;
    private RelativeLayout m_rlTime;
    private Dialog m_dialogWin;
    private ListView lvSettingTimeAlarm;
    /**
     * Alarm type labels in index order 0..2. The device sends S as 1..3, so a label is found at
     * m_alarmType[S - 1].
     */
    private String[] m_alarmType;
    private AdapterTimeDefense m_adapterParam;
    private WheelUtil m_wheelUtil;
    private String[] m_itemsWeek;
    /**
     * Checked state for the week dialog. Index 0 matches the last character of the W string.
     */
    private boolean[] m_bIsWeek;
    /**
     * Checked state for the area dialog, holding 4 or 8 entries depending on the length of the
     * first M string.
     */
    private boolean[] m_bIsArea;
    /**
     * Eight area labels. The area dialog shows only the first 4 or 8 of them, matching the M
     * length.
     */
    private ArrayList m_itemsArea;
    private int m_s32SelectType;
    /**
     * Parallel per-schedule lists that share their indices with m_listParam: W is the weekday bit
     * string, S the 0-based type index, M the area bit string (present only if the reply carried
     * M) and T the time text. Any add, set or remove must touch every list at the same index to
     * keep them aligned.
     */
    private ArrayList m_W = new ArrayList(), m_S = new ArrayList(), m_M = new ArrayList(), m_T = new ArrayList();
    /**
     * Display rows shared by reference with the adapter. Edits made here appear after
     * notifyDataSetChanged or after the adapter is rebuilt.
     */
    private ArrayList<TimeDefencesPara> m_listParam;
    private String m_setTime;
    private ArrayList m_setweek = new ArrayList();
    private ArrayList m_setArea = new ArrayList();
    /**
     * Row last clicked in the list. It selects the entry that reqSetData and the dialog chain read
     * and write, and it is 0 until a row is clicked.
     */
    private int m_position;
    private long m_s64DevType;
    /**
     * True when at least one item in the last list reply carried M. It is passed to the adapter,
     * so the adapter built in onCreate always gets false.
     */
    private boolean m_bHasArea;
    private String m_strDevId;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private TextView textView;
    private TextView tv_title;
    private String tv_title_text;
    /**
     * Both add and edit launches use this one request code. onActivityResult tells them apart by
     * the returned IT_POSITION.
     */
    private int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_time_defence);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.time_defensing);
        // Read back after setText, so it holds the localized title string.
        tv_title_text = tv_title.getText().toString();


        // Sunday comes first, so each label index matches the m_bIsWeek index the week dialog
        // sets.
        m_itemsWeek = new String[]{getString(R.string.dialog_calendar_sun),
                getString(R.string.dialog_calendar_mon), getString(R.string.dialog_calendar_tues), getString(R.string.dialog_calendar_wed),
                getString(R.string.dialog_calendar_thur), getString(R.string.dialog_calendar_fri), getString(R.string.dialog_calendar_sat),};


        m_itemsArea = new ArrayList();
        m_itemsArea.add(getString(R.string.max_area_belong_1));
        m_itemsArea.add(getString(R.string.max_area_belong_2));
        m_itemsArea.add(getString(R.string.max_area_belong_3));
        m_itemsArea.add(getString(R.string.max_area_belong_4));
        m_itemsArea.add(getString(R.string.max_area_belong_5));
        m_itemsArea.add(getString(R.string.max_area_belong_6));
        m_itemsArea.add(getString(R.string.max_area_belong_7));
        m_itemsArea.add(getString(R.string.max_area_belong_8));


        // The order must stay disarm, stay, arm, because device S values 1, 2 and 3 map onto
        // indices 0, 1 and 2.
        m_alarmType = new String[]{getString(R.string.all_system_disarm)
                , getString(R.string.all_system_stay)
                , getString(R.string.all_status_arm),};


        Intent itData = getIntent();
        textView = (TextView) this.findViewById(R.id.ib_left);
        textView.setText(itData.getStringExtra("IT_NEXT_BACK"));
        m_s64DevType = itData.getLongExtra("IT_DEV_TYPE", 0);
        setBackButton();
        // Replies to every request below are delivered to m_handler. The same registration is
        // repeated in onResume.
        NetManage.getSingleton().registerHandler(m_handler);
        m_tvSelectTime = (TextView) this.findViewById(R.id.tv_time_delay);
        m_rlTime = (RelativeLayout) this.findViewById(R.id.rl_time_delay);
        m_tvSelectTime.setText(getString(R.string.scene_edit_add_alarm));
        m_tvSelectTime.setOnClickListener(m_onClickListener);
        //loading
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The foreground image is cleared so that only the background AnimationDrawable is
        // visible. The cast below needs loading_anim to be an animation drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // The device serial sent as Id in every request and passed to NetManage.setDeviceId.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(m_onClickListener);


        lvSettingTimeAlarm = (ListView) findViewById(R.id.lv_setting_time_alarm);
        m_listParam = new ArrayList<>();
        // Opens the editor with the clicked row's data and position. The size guard ignores clicks
        // while no schedules are loaded.
        lvSettingTimeAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int s32Position, long id) {
                if (m_listParam.size() > 0) {
                    m_position = s32Position;
                    Intent itTmpDefenceEdit = new Intent();
                    Bundle bundle = new Bundle();
                    itTmpDefenceEdit.putExtra("IT_DEV_TYPE", m_s64DevType);
                    itTmpDefenceEdit.setClass(MaApplication.getContext(), SettingTimeDefenseJsonNbNewEditActivity.class);
                    bundle.putSerializable("IT_HMDATA", m_listParam.get(m_position));
                    itTmpDefenceEdit.putExtra("IT_POSITION", m_position);
                    itTmpDefenceEdit.putExtras(bundle);
                    startActivityForResult(itTmpDefenceEdit, REQUEST_CODE);
                }
            }
        });

        // The load protocol chosen here must match the save branch in m_onClickListener. For Gsm6D
        // panels the add entry is hidden, so only existing entries can be edited.
        if (!DeviceUtil.checkIsGsm6DPanel(m_s64DevType)) {  //新协议
            reqGetNbData();
        } else {  //老协议
            m_tvSelectTime.setVisibility(View.GONE);
            reqGetData();
        }

        // The adapter holds m_listParam itself, so the clear and add calls made later by the
        // request and result code act on its rows.
        m_adapterParam = new AdapterTimeDefense(MaApplication.getContext(), m_listParam, m_bHasArea);
        lvSettingTimeAlarm.setAdapter(m_adapterParam);
    }

    /**
     * Fetches the whole schedule list. The spinner is shown first, and m_handler hides it on
     * whatever reply arrives; a Cmd 8505 reply rebuilds every list.
     */
    private void reqGetNbData() {
		/* Id:则为设备序列号	字符
		Offset： 0为从头开始读
		UserId：用户账号*/
        changeState(1);
        // Clearing first removes stale rows, so nothing old stays visible if the reply fails or
        // never comes.
        m_listParam.clear();
        try {
            JSONObject joBody = new JSONObject();
            joBody.put("Cmd", 8505);
            joBody.put("Id", m_strDevId);
            joBody.put("User", 0);
            joBody.put("Def", "JSON_SERVER_GET_ALARM_TIMER_DEV");
            joBody.put("Offset", 0);
            joBody.put("Count", 0);
            joBody.put("UserId", MaApplication.getAccount());
            // The body is encoded with the platform default charset from String.getBytes().
            byte[] cache = joBody.toString().getBytes();

            // The device id is set before sending, so the request goes to this device.
            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().reqDeviceJson(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the whole list in one request: each element of the L array is built from index i of
     * the parallel lists. The loop is bounded by m_S, so m_T and m_W need at least as many
     * entries.
     */
    private void reqSetNbData() {
        changeState(1);
        try {
            JSONObject joBody = new JSONObject();
            joBody.put("Cmd", 8506);
            joBody.put("Id", m_strDevId);
            joBody.put("User", "");
            joBody.put("Def", "JSON_SERVER_SET_ALARM_TIMER_DEV");
            joBody.put("UserId", m_strDevId);
            JSONArray total = new JSONArray();

            for (int i = 0; i < this.m_S.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("T", this.m_T.get(i));
                // m_S stores 0-based indices, so 1 is added back: a stored 0 (disarm) is sent as
                // 1.
                jo.put("S", Integer.parseInt(this.m_S.get(i).toString()) + 1);
                jo.put("W", this.m_W.get(i));
                // M is written only when the loaded list carried areas. Otherwise each element has
                // just T, S and W.
                if (this.m_M.size() > 0) {
                    jo.put("M", this.m_M.get(i));
                }
                total.put(jo);
            }
            joBody.put("L", total);
            byte[] cache = joBody.toString().getBytes();

            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().reqDeviceJson(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host-protocol fetch of all area timers. Its Cmd 1913 reply is parsed by the same handler
     * branch as 8505.
     */
    private void reqGetData() {
		/* Id:则为设备序列号	字符
		Count: 0则为全部拉取*/
        changeState(1);
        m_listParam.clear();
        try {
            JSONObject joBody = new JSONObject();
            joBody.put("Cmd", 1913);
            joBody.put("Id", m_strDevId);
            joBody.put("User", 0);
            joBody.put("Def", "JSON_HOST_GET_AREA_TIMER");
            joBody.put("Offset", 0);
            joBody.put("Count", 0);
            joBody.put("UserId", MaApplication.getAccount());
            byte[] cache = joBody.toString().getBytes();

            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().reqDeviceJson(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host-protocol save of a single entry, chosen by m_position. Unlike the list save, it reads M
     * at that index without checking.
     */
    private void reqSetData() {
        changeState(1);
        try {
            JSONObject joBody = new JSONObject();
            joBody.put("Cmd", 1914);
            joBody.put("Id", m_strDevId);
            joBody.put("User", 0);
            joBody.put("Def", "JSON_HOST_SET_AREA_TIMER");
            joBody.put("UserId", m_strDevId);
            // Num is the index of the last clicked row, or 0 if no row has been clicked yet.
            joBody.put("Num", m_position);
            joBody.put("T", m_T.get(m_position));
            // The stored 0-based type is converted back to the device's 1-based value, as in
            // reqSetNbData.
            joBody.put("S", Integer.parseInt(m_S.get(m_position).toString()) + 1);
            joBody.put("W", m_W.get(m_position));
            joBody.put("M", m_M.get(m_position));
            byte[] cache = joBody.toString().getBytes();
            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().reqDeviceJson(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tv_time_delay opens the editor without a position or data, so its result arrives with
     * IT_POSITION -1 and is added. btn_right saves with the same protocol that was used to load.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_time_delay:
                    Intent itTmpDefenceEdit = new Intent();
                    itTmpDefenceEdit.setClass(MaApplication.getContext(), SettingTimeDefenseJsonNbNewEditActivity.class);
                    startActivityForResult(itTmpDefenceEdit, REQUEST_CODE);
                    break;
                case R.id.btn_right:
                    if (!DeviceUtil.checkIsGsm6DPanel(m_s64DevType)) {
                        reqSetNbData();  //新协议
                    } else {
                        reqSetData();  //老协议
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Registers m_handler again on every resume, in the same way as onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every incoming message first hides the spinner, even when it cannot be parsed.
            LogUtil.d("CMD_JSON=" + msg.obj);
            changeState(2);
            try {
                // msg.obj must be a JSON string with Cmd and Ack. A missing key or bad JSON
                // throws, and the catch below leaves the lists as they were.
                JSONObject respone = new JSONObject((String) msg.obj);
                int s32Cmd = respone.getInt("Cmd");
                int s32Ack = respone.getInt("Ack");
                switch (s32Cmd) {
                    // List replies from both protocols share one parser because their items have
                    // the same T, S, W and optional M keys.
                    case 1913:
                    case 8505:
                        if (s32Ack == 0) {
                            // The parallel lists are emptied before a list reply is parsed, so it
                            // rebuilds them from scratch.
                            m_listParam.clear();
                            m_W.clear();
                            m_M.clear();
                            m_T.clear();
                            m_S.clear();
                            // Reset so that the area column is enabled only if some item in this
                            // reply carries M.
                            m_bHasArea = false;
                            JSONArray result = respone.getJSONArray("L");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject item = result.getJSONObject(i);
                                TimeDefencesPara tmpDefencesPara = new TimeDefencesPara();
                                String w = item.getString("W");
                                m_W.add(w);
                                m_T.add(item.getString("T"));
                                // Stored 0-based: a device S of 2 is stored as 1 and shown as
                                // m_alarmType[1].
                                m_S.add((item.getInt("S") - 1));
                                tmpDefencesPara.setW(w);
                                // An item without M adds nothing to m_M.
                                if (item.has("M")) {
                                    m_M.add(item.getString("M"));
                                    tmpDefencesPara.setM(item.getString("M"));
                                    m_bHasArea = true;
                                }
                                tmpDefencesPara.setT(item.getString("T"));
//                                获取下来的值为1，2，3  需要使用1-1  2-1
                                int mS = item.getInt("S") - 1;
                                // An S outside 1..3 throws here. The rest of the items are
                                // skipped, and the adapter below is not replaced.
                                tmpDefencesPara.setS(m_alarmType[mS]);
                                m_listParam.add(tmpDefencesPara);
                            }
                            // A new adapter is built instead of calling notify, because the area
                            // flag can only be passed through the constructor.
                            m_adapterParam = new AdapterTimeDefense(MaApplication.getContext(), m_listParam, m_bHasArea);
                            lvSettingTimeAlarm.setAdapter(m_adapterParam);
                        }
                        break;
                    // On success the matching get request runs, so the list is reloaded from the
                    // device. On failure the local edits are kept.
                    case 8506:
                    case 1914:
                        if (s32Ack == 0) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            if (s32Cmd == 8506) reqGetNbData(); else reqGetData();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false marks the message as not consumed.
            return false;
        }
    });

    /**
     * Loads the W string of m_position into the checked states, reading it right to left. For
     * example, "0000011" checks indices 0 and 1, Sunday and Monday. A W longer than 7 would
     * overrun the array. Confirming opens the time dialog, the next step of the week, time, area
     * and type chain.
     */
    private void showDialogWeek() {
        m_bIsWeek = new boolean[]{false, false, false, false, false, false, false};
        char[] array = m_listParam.get(m_position).getW().toCharArray();
        for (int i = 0; i < array.length; i++) {
            if (String.valueOf(array[array.length - 1 - i]).equals("1")) {
                m_bIsWeek[i] = true;
            } else {
                m_bIsWeek[i] = false;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.setting_select_week)
                .setMultiChoiceItems(m_itemsWeek, m_bIsWeek,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                m_bIsWeek[which] = isChecked;
                                m_adapterParam.notifyDataSetChanged();
                            }
                        })
                .setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showTimeDialog();
                            }
                        }).create().show();
    }

    /**
     * The array size comes from the length of the first entry's M string: 8 gives eight areas, and
     * any other length gives four. The M of m_position is then read right to left, like W, so it
     * must be no longer than that size.
     */
    private void showDialogArea() {
        if (m_M.get(0).toString().length() == 8) {
            m_bIsArea = new boolean[]{false, false, false, false, false, false, false, false};
        } else {
            m_bIsArea = new boolean[]{false, false, false, false};
        }
        char[] array = m_listParam.get(m_position).getM().toCharArray();
        for (int i = 0; i < array.length; i++) {
            if (String.valueOf(array[array.length - 1 - i]).equals("1")) {
                m_bIsArea[i] = true;
            } else {
                m_bIsArea[i] = false;
            }
        }

        // Labels are taken from the first areaSize of the eight area names. Confirming opens the
        // type dialog.
        int areaSize = m_M.get(0).toString().length();
        String[] areaList = new String[areaSize];
        for (int i = 0; i < areaSize; i++) {
            areaList[i] = m_itemsArea.get(i).toString();
        }

        new AlertDialog.Builder(this).setTitle(R.string.setting_area)
                .setMultiChoiceItems(areaList, m_bIsArea,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                m_bIsArea[which] = isChecked;
                                m_adapterParam.notifyDataSetChanged();
                            }
                        })
                .setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showTypeDialog();
                            }
                        }).create().show();
    }

    /**
     * Shows hour and minute wheels. OK formats the choice as zero-padded HH:mm and moves on to the
     * area dialog, while No ends the chain without changing anything.
     */
    private void showTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.initHourMinute();
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogWin.dismiss();
                int hour = m_wheelUtil.gethours();
                int min = m_wheelUtil.getmins();
                // Padding examples: hour 7 and minute 5 give "07:05", and hour 12 and minute 30
                // give "12:30".
                if (hour < 10) {
                    if (min < 10) {
                        m_setTime = "0" + hour + ":" + "0" + min;
                    } else {
                        m_setTime = "0" + hour + ":" + min;
                    }
                } else {
                    if (min < 10) {
                        m_setTime = hour + ":" + "0" + min;
                    } else {
                        m_setTime = hour + ":" + min;
                    }
                }
                showDialogArea();
            }
        });
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogWin.dismiss();
            }
        });
        m_dialogWin = new Dialog(this, R.style.myDialogTheme);
        m_dialogWin.setContentView(view);
        m_dialogWin.show();
    }

    /**
     * Only RESULT_OK results for REQUEST_CODE are applied. IT_PARA "EDIT" means add or edit and
     * any other value means delete. IT_POSITION defaults to -1, which marks an add.
     */
    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent itData) {
        super.onActivityResult(s32RequestCode, s32ResultCode, itData);
        if (s32ResultCode == RESULT_OK && s32RequestCode == REQUEST_CODE) {
            String strPara = itData.getStringExtra("IT_PARA");
            int nItPosition = itData.getIntExtra("IT_POSITION", -1);
            if (strPara.equals("EDIT")) {
                // The editor returns [T, S, W], where S is already a 0-based index into
                // m_alarmType. No M is returned: an edited entry keeps its M, a new one gets
                // every area.
                ArrayList list = (ArrayList) itData.getSerializableExtra("IT_HMDATA");
                TimeDefencesPara tmpDefencesPara = new TimeDefencesPara();
                tmpDefencesPara.setT(list.get(0).toString());
                tmpDefencesPara.setS(m_alarmType[Integer.parseInt(list.get(1).toString())]);
                tmpDefencesPara.setW(list.get(2).toString());
                if (nItPosition == -1) { //add
                    m_listParam.add(tmpDefencesPara);
                    m_S.add(Integer.parseInt(list.get(1).toString()) );
                    m_T.add(tmpDefencesPara.getT());
                    m_W.add(tmpDefencesPara.getW());
                    // The new area string copies the length of the first entry's M with every
                    // digit set: for example, "00100000" becomes "11111111".
                    if (m_M.size() > 0) m_M.add(m_M.get(0).toString().replace('0', '1'));
                } else {  //edit
                    m_listParam.set(nItPosition, tmpDefencesPara);
                    m_S.set(nItPosition, Integer.parseInt(list.get(1).toString()));
                    m_T.set(nItPosition, tmpDefencesPara.getT());
                    m_W.set(nItPosition, tmpDefencesPara.getW());
                }
                // An added row takes the M just appended at the end, and an edited row keeps the M
                // at its own index.
                if (m_M.size() > 0) tmpDefencesPara.setM(m_M.get(nItPosition == -1 ? m_M.size() - 1 : nItPosition).toString());

            } else {  //delete
                // A delete without a valid position changes no list, but the adapter is still
                // notified.
                if (nItPosition >= 0) {
                    m_listParam.remove(nItPosition);
                    m_S.remove(nItPosition);
                    m_T.remove(nItPosition);
                    m_W.remove(nItPosition);
                    if (m_M.size() > 0) m_M.remove(nItPosition);
                }
            }
            // Changes stay local until Save sends them with reqSetNbData or reqSetData.
            m_adapterParam.notifyDataSetChanged();
        }
    }


    /**
     * Preselects the current type of m_position. m_s32SelectType holds the last tapped choice, and
     * it keeps its previous value if the user confirms without tapping. Confirming writes W, M, T
     * and S at m_position and replaces the row.
     */
    private void showTypeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alarm_info_alarm_type)
                .setSingleChoiceItems(m_alarmType, Integer.parseInt(m_S.get(m_position).toString()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_s32SelectType = which;
                            }
                        })
                .setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Inserting at index i puts this pass's values at 0..6, ahead of
                                // values left from earlier passes, so the reads below see the
                                // current choices.
                                for (int i = 0; i < m_bIsWeek.length; i++) {
                                    if (m_bIsWeek[i]) {
                                        m_setweek.add(i, String.valueOf(1));
                                    } else {
                                        m_setweek.add(i, String.valueOf(0));
                                    }
                                }

                                // Inserting at index i also puts this pass's area values first, so
                                // indices 0..7 hold the current picks.
                                for (int i = 0; i < m_bIsArea.length; i++) {
                                    if (m_bIsArea[i]) {
                                        m_setArea.add(i, String.valueOf(1));
                                    } else {
                                        m_setArea.add(i, String.valueOf(0));
                                    }
                                }

                                m_W.set(m_position, m_setweek.get(0).toString() + m_setweek.get(1).toString() +
                                        m_setweek.get(2).toString() + m_setweek.get(3).toString() +
                                        m_setweek.get(4).toString() + m_setweek.get(5).toString() + m_setweek.get(6).toString());
                                // The width of the area string follows the first entry's M,
                                // matching the dialog size chosen in showDialogArea.
                                if (m_M.get(0).toString().length() == 8) {  //if 8 area
                                    m_M.set(m_position, m_setArea.get(0).toString() + m_setArea.get(1).toString() +
                                            m_setArea.get(2).toString() + m_setArea.get(3).toString() +
                                            m_setArea.get(4).toString() + m_setArea.get(5).toString() +
                                            m_setArea.get(6).toString() + m_setArea.get(7).toString());
                                } else {  //if 4 area
                                    m_M.set(m_position, m_setArea.get(0).toString() + m_setArea.get(1).toString() +
                                            m_setArea.get(2).toString() + m_setArea.get(3).toString());
                                }

                                // m_setTime was set by the time dialog earlier in the chain.
                                m_T.set(m_position, m_setTime);
                                m_S.set(m_position, m_s32SelectType);


                                // A new row object replaces the old one, so the adapter shows the
                                // new label, time, weekdays and areas after notify.
                                TimeDefencesPara tmpDefencesPara = new TimeDefencesPara();
                                tmpDefencesPara.setW(m_W.get(m_position).toString());
                                tmpDefencesPara.setT(m_setTime);
                                tmpDefencesPara.setS(m_alarmType[m_s32SelectType]);
                                tmpDefencesPara.setM(m_M.get(m_position).toString());

                                m_listParam.set(m_position, tmpDefencesPara);
                                m_adapterParam.notifyDataSetChanged();
                            }
                        }).setNegativeButton(R.string.all_cancel, null)
                .show();
    }

    /**
     * State 1 marks a pending request: the spinner runs and the save button is hidden. State 2
     * reverses both. Any other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();

                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
        }
    }
}
