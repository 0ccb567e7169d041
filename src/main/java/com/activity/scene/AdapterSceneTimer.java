package com.activity.scene;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smartdefense.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of a timer scene: time and days, then the areas and arm mode (M 0) or the switch device and
 * its channels (M 1).
 */
public class AdapterSceneTimer extends BaseAdapter {
    /**
     * Index 0 is Sunday, matching character 0 of W.
     */
    private static final int[] DAY_IDS = { R.string.dialog_calendar_sun, R.string.dialog_calendar_mon,
            R.string.dialog_calendar_tues, R.string.dialog_calendar_wed, R.string.dialog_calendar_thur,
            R.string.dialog_calendar_fri, R.string.dialog_calendar_sat };
    /**
     * Indexed by D - 1, so D 1, 2 and 3 give disarm, stay and arm.
     */
    private static final int[] MODE_IDS = { R.string.all_system_disarm, R.string.all_system_stay,
            R.string.all_system_arm };
    private Context m_context;
    private List<ReqLocalSceneItemInfo.Item> m_listItem;
    private HashMap<Integer, String> m_hmArea;
    private HashMap<String, ReqLocalDevInfo.Dev> m_hmDev;

    public AdapterSceneTimer(Context context, List<ReqLocalSceneItemInfo.Item> listItem,
            HashMap<Integer, String> hmArea, HashMap<String, ReqLocalDevInfo.Dev> hmDev) {
        m_context = context;
        m_listItem = listItem;
        m_hmArea = hmArea;
        m_hmDev = hmDev;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return m_listItem == null ? 0 : m_listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; all of its fields are set again below.
        if (view == null) {
            view = LayoutInflater.from(m_context).inflate(R.layout.item_scene_timer, parent, false);
        }
        ReqLocalSceneItemInfo.Item item = m_listItem.get(position);
        StringBuilder sbWeek = new StringBuilder();
        // Reads at most 7 characters, and none when W is null. Example: "0100010" gives Mon and
        // Fri, joined by a comma.
        for (int i = 0; item.getW() != null && i < item.getW().length() && i < 7; i++) {
            if (item.getW().charAt(i) == '1') {
                sbWeek.append(sbWeek.length() > 0 ? "," : "").append(m_context.getString(DAY_IDS[i]));
            }
        }
        ((TextView) view.findViewById(R.id.tv_time)).setText(item.getT());
        ((TextView) view.findViewById(R.id.tv_days)).setText(sbWeek);
        SwitchView svStatus = (SwitchView) view.findViewById(R.id.sv_channels);
        String strOption = "";
        if (item.getM() == 0) {
            for (int i = 0; item.getL() != null && i < item.getL().size(); i++) {
                // Names are joined with ", " in the order of L.
                strOption += (i > 0 ? ", " : "") + m_hmArea.get(item.getL().get(i).getA());
            }
            // A D outside 1 to 3 adds no mode text.
            if (item.getD() >= 1 && item.getD() <= 3) {
                strOption += ": " + m_context.getString(MODE_IDS[item.getD() - 1]);
            }
            // Hidden here and shown in the other branch, because a recycled row may keep the
            // switch from an earlier item.
            svStatus.setVisibility(View.GONE);
        } else {
            ReqLocalDevInfo.Dev dev = m_hmDev.get(item.getI());
            // A device missing from the map still shows its ID, for example "(12)", and the switch
            // gets 0 in place of U.
            strOption = (dev != null ? dev.getN() : "") + "(" + item.getI() + ")";
            svStatus.setData(dev != null ? dev.getU() : 0, item.getD());
            svStatus.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.tv_action)).setText(strOption);
        return view;
    }
}
