/*
 * Edits the per-entry Def, Undef, Status and Area settings of the host's defense list.
 * processGetDefenseTime fills the list from a GetDefense reply, and isMaxHost picks the row
 * layout: a max host row holds a Def time, a Status type and an Area mask, any other host row a
 * Def and an Undef time. Tapping a row starts a dialog chain that shares m_s32SelectPosition: a
 * time picker for Def, then either a type dialog and an area dialog (max host) or a second time
 * picker. The last step writes the row and builds a request map guarded by m_bIsSaving.
 */
package com.miledor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.smartdefense.R;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 布撤防页面
 */
public class SettingTimeDefenseActivity extends MaBaseActivity {
    private String[] m_arraySendLabel;
    private List<StructXmlParam> m_list;
    private ListView m_lvSettingTimeDefense;

    private AdapterXmlParam m_simpleTextAdapter;

    private Dialog m_winDialog;

    private WheelUtil m_wheelUtil;

    private Timer m_timer;

    private TimerTask m_task;

    /**
     * Row index tapped last; every dialog in the chain reads and writes this row.
     */
    private int m_s32SelectPosition;

    /**
     * Type chosen in the type dialog, one of CMD_ARM, CMD_DISARM or CMD_STAY, matching the
     * dialog's item order.
     */
    private int m_s32SelectType;

    /**
     * Characters of the four-character area mask; the leftmost character is area 4 and the
     * rightmost area 1.
     */
    private final char CHAR_UNSELECTED_AREA = '0';
    private final char CHAR_SELECTED_AREA = '1';
    private final String STRING_SELECTED_AREA = "1";
    private final int CMD_ARM = 0;
    private final int CMD_DISARM = 1;
    private final int CMD_STAY = 2;

    /**
     * Current area choices, index 0 for area 1; getAreaBooleanArray seeds it and the area dialog's
     * checkbox taps update it.
     */
    private boolean[] m_arraySelectArea = new boolean[4];

    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    private int m_s32State;
    /**
     * Set once a request map is built; while it is set, a confirmed dialog still updates the row
     * but builds no new map.
     */
    private boolean m_bIsSaving;
    /**
     * Stored by processGetDefenseTime; later chooses which dialog follows the first time picker.
     */
    private boolean m_bIsMaxHost;
    /**
     * Names the reply node parsed here; the same node name appears in the XPath used by isMaxHost.
     */
    private static String m_thirdLabelGet = "GetDefense";
    private static String m_thirdLabelSet = "SetDefense";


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
        setContentView(R.layout.activity_setting_system);
        setBackButton();

        m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);
        m_list = new ArrayList<StructXmlParam>();

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);

        m_simpleTextAdapter = new AdapterXmlParam(this, m_list);

        m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
        m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectPosition = position;
                // Starts the chain with type 1, which sets the row's Def time.
                showUserDialog(m_list.get(position).getTitle(), 1);
            }
        });
    }

    /**
     * 处理参数查询
     *
     * @param document
     */
    private void processGetDefenseTime(Document document) {
        StructMutilList tmpLive = XmlDevice.parseMultilList(document, m_thirdLabelGet);
        // A null parse leaves the list unchanged.
        if (null == tmpLive) return;

        boolean bIsMaxHost = isMaxHost(document);
        m_bIsMaxHost = bIsMaxHost;
        if (bIsMaxHost) {
            for (int i = 0; i < tmpLive.getList().size(); i++) {
                HashMap<String, String> map = tmpLive.getList().get(i);
                StructXmlParam tmpXmlParam = new StructXmlParam();
                tmpXmlParam.setType(20);
                if (map.containsKey("Def") && null != map.get("Def")) {
                    tmpXmlParam.setContent(map.get("Def"));
                    tmpXmlParam.setLabel("Def");
                }
                tmpXmlParam.setTitle2(getString(R.string.all_status_tip));
                // Status is set after Def, so a row with both keeps the label Status.
                if (map.containsKey("Status") && null != map.get("Status")) {
                    // The numeric Status becomes the arm, disarm or stay text, e.g. 2 shows the
                    // stay text; unknown numbers show the arm text.
                    tmpXmlParam.setContent2(getXmlType(XmlDevice.getS32Value(map.get("Status"))));
                    tmpXmlParam.setLabel("Status");
                }
                if (map.containsKey("Area")) {
                    // "BIT,4|0101" keeps the mask "0101" that the area dialog reads.
                    tmpXmlParam.setDevArea(XmlDevice.getStrValue(map.get("Area")));
                }
                m_list.add(tmpXmlParam);
            }
        } else {
            for (int i = 0; i < tmpLive.getList().size(); i++) {
                HashMap<String, String> map = tmpLive.getList().get(i);
                StructXmlParam tmpXmlParam = new StructXmlParam();
                tmpXmlParam.setType(20);
                if (map.containsKey("Def") && null != map.get("Def")) {
                    tmpXmlParam.setContent(map.get("Def"));
                    tmpXmlParam.setLabel("Def");
                }
                // Undef's label replaces Def's when both are present.
                if (map.containsKey("Undef") && null != map.get("Undef")) {
                    tmpXmlParam.setContent2(map.get("Undef"));
                    tmpXmlParam.setLabel("Undef");
                }

                m_list.add(tmpXmlParam);
            }
        }

        // Paging check: e.g. offset 0 with 8 rows and a total of 20 gives 8, below 20, so entries
        // remain; offset 16 with 4 rows gives 20 and ends paging. The list is refreshed only on
        // the last page.
        int s32StartOffset = tmpLive.getOffset() + tmpLive.getList().size();
        if (s32StartOffset >= tmpLive.getTotal()) {
            m_simpleTextAdapter.notifyDataSetChanged();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            if (m_bIsMaxHost) {
                // The next page starts at the computed offset; only the max host branch puts
                // Offset in the map.
                map.put("Offset", XmlDevice.setS32Value(s32StartOffset));
            }
        }
    }

    private boolean isMaxHost(Document document) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node node = (Node) xPath.evaluate("/Root/Host/GetDefense/Mode", document, XPathConstants.NODE);
            // Only a max host's reply carries Mode.
            return node != null;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        // An XPath error counts as not a max host.
        return false;
    }

    /**
     * 时分选择器界面
     *
     * @param title
     */
    private void showUserDialog(String title, final int type) {
        // Each call inflates a new hour-minute picker and stores its dialog in m_winDialog,
        // replacing the previous one.
        View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        TextView labName = (TextView) view.findViewById(R.id.tv_channel);
        labName.setText(title);
        m_wheelUtil = new WheelUtil(view);
        // The wheels always start at 00:00, not at the row's current time.
        m_wheelUtil.setCurrentHour(0);
        m_wheelUtil.setCurrentMinute(0);
        m_wheelUtil.initHourMinute();
        Button sure = (Button) view.findViewById(R.id.btn_ok);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the next one may be shown, since the next
                // showUserDialog call overwrites m_winDialog.
                m_winDialog.dismiss();
                int hour = m_wheelUtil.gethours();
                int mins = m_wheelUtil.getmins();
                // Time text carries the HMA,5 prefix, e.g. 7 hours 5 minutes gives "HMA,5|07:05".
                String strTime = String.format("HMA,5|%02d:%02d", hour, mins);
                if (type == 1) {
                    m_list.get(m_s32SelectPosition).setContent(strTime);
                    // For a max host the Def time is followed by the type dialog; otherwise by a
                    // second picker of type 2, titled with the row's second title.
                    if (m_bIsMaxHost)
                        showTypeDialog();
                    else showUserDialog(m_list.get(m_s32SelectPosition).getTitle2(), 2);
                } else if (type == 2) {
                    m_list.get(m_s32SelectPosition).setContent2(strTime);
                    m_simpleTextAdapter.notifyDataSetChanged();
                    if (!m_bIsSaving) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Pos is the row index, e.g. row 3 gives "S32,0,255|3"; Def and Undef are
                        // the two chosen times.
                        map.put("Pos", "S32,0,255|" + m_s32SelectPosition);
                        map.put("Def", m_list.get(m_s32SelectPosition).getContent());
                        map.put("Undef", m_list.get(m_s32SelectPosition).getContent2());
                        m_bIsSaving = true;
                    }
                }

            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_no);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**
     * 类型选择界面
     */
    private void showTypeDialog() {
        // The dialog opens with arm checked, so arm is the type until another is tapped.
        m_s32SelectType = CMD_ARM;
        new AlertDialog.Builder(this)
                .setTitle(R.string.alarm_info_alarm_type)
                .setSingleChoiceItems(new String[]{getString(R.string.all_system_arm), getString(R.string.all_system_disarm), getString(R.string.all_system_stay)}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0, 1 or 2 in item order, so it equals the matching CMD_
                        // constant.
                        m_s32SelectType = which;
                    }
                })
                // 确定按键
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Confirming a type moves on to the area dialog; cancelling ends the chain
                        // with the row's Def time already changed.
                        showAreaDialog();
                    }
                })
                        // 取消按键
                .setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * 防区选择界面
     */
    private void showAreaDialog() {
        new AlertDialog.Builder(SettingTimeDefenseActivity.this)
                .setTitle(R.string.alarm_info_alarm_type)
                .setMultiChoiceItems(new String[]{"系统分区1", "系统分区2", "系统分区3", "系统分区4"}, getAreaBooleanArray(m_list.get(m_s32SelectPosition).getDevArea()), new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the item index, 0 for area 1, the same order as
                        // m_arraySelectArea.
                        m_arraySelectArea[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row shows the chosen type text and keeps the chosen areas before the
                        // request is built.
                        m_list.get(m_s32SelectPosition).setContent2(getXmlType(m_s32SelectType));
                        m_list.get(m_s32SelectPosition).setDevArea(getAreaString());
                        m_simpleTextAdapter.notifyDataSetChanged();
                        if (!m_bIsSaving) {
                            dialog.cancel();
                            setReqNewSimple();
                        }
                    }
                })
                .setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * 获取array
     *
     * @param area
     * @return
     */
    private boolean[] getAreaBooleanArray(String area) {
        // Reads the mask right to left: e.g. "0101" checks areas 1 and 3, giving {true, false,
        // true, false}.
        boolean[] brr = {false, false, false, false};
        char[] temp = area.toCharArray();
        // A mask longer than four characters indexes past both four-element arrays; a shorter one
        // fills only the low indexes, e.g. "1" sets area 1 alone.
        for (int i = 0; i < temp.length; i++) {
            m_arraySelectArea[temp.length - i - 1] = (STRING_SELECTED_AREA.equals(String.valueOf(temp[i]))) ? true : false;
            brr[temp.length - i - 1] = (STRING_SELECTED_AREA.equals(String.valueOf(temp[i]))) ? true : false;
        }
        return brr;
    }

    /**
     * 获取String
     *
     * @return
     */
    private String getAreaString() {
        // Writes the mask left to right from area 4 down to area 1, the inverse of
        // getAreaBooleanArray, e.g. areas 1 and 3 give "0101".
        char[] cArea = new char[4];
        for (int i = 0; i < cArea.length; i++) {
            cArea[i] = (m_arraySelectArea[cArea.length - i - 1]) ? CHAR_SELECTED_AREA
                    : CHAR_UNSELECTED_AREA;
        }
        return String.valueOf(cArea);
    }

    private String getXmlType(int s32Operate) {
        // Any number other than 1 or 2 gives the arm text, and the result is wrapped by
        // XmlDevice.setStrValue before it is stored in the row.
        String strName = "";
        switch (s32Operate) {
            case CMD_ARM:
                strName = getString(R.string.all_system_arm);
                break;
            case CMD_DISARM:
                strName = getString(R.string.all_system_disarm);
                break;
            case CMD_STAY:
                strName = getString(R.string.all_system_stay);
                break;
            default:
                strName = getString(R.string.all_system_arm);
                break;
        }
        return XmlDevice.setStrValue(strName);
    }

    protected void setReqNewSimple() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The request holds the row index as Pos, the row's Def time, the area mask with a BIT,4
        // prefix, e.g. "BIT,4|0101", and the chosen type number as Status.
        map.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
        map.put("Def", m_list.get(m_s32SelectPosition).getContent());
        map.put("Area", "BIT,4|" + getAreaString());
        map.put("Status", XmlDevice.setS32Value(m_s32SelectType));
        // Set so later confirmations don't build another request.
        m_bIsSaving = true;
    }

    private void stopTimer() {
        // Cancels and clears both timer and task; with none running it does nothing.
        if (null != m_timer) {
            m_timer.cancel();
            m_timer = null;
        }
        if (null != m_task) {
            m_task.cancel();
            m_task = null;
        }
    }

    private void startTimer() {
        // Schedules one run of the task 15 seconds after the call.
        m_timer = new Timer();
        m_task = new TimerTask() {
            @Override
            public void run() {
            }
        };
        m_timer.schedule(m_task, 15000L);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before the activity is torn down so its task can't run after destroy.
        stopTimer();
        super.onDestroy();
    }

    private void changeState(int s32State) {
    }
}
