/*
 * Shows timed defence entries as item_time_defense rows. Each row holds a 1-based number, the time
 * and status text, one marker per weekday and, when areas are enabled, one marker per area.
 * Weekday and area markers come from strings of "0"/"1" characters in each entry and are turned
 * into CircleView children added to the row's two layouts. Area labels are chosen once in the
 * constructor from the first entry, so every entry's area string is read against that one label
 * set.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.TimeDefencesPara;
import com.smartdefense.R;
import com.view.CircleView;

import java.util.List;

public class AdapterTimeDefense extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_inflater;
    private int m_s32Select = 0;
    private List<TimeDefencesPara> m_list;
    private boolean m_HasArea;
    private String[] m_area;
    private String[] m_week;
    public void setSelect(int nSelect){

        m_s32Select = nSelect;
    }
    public AdapterTimeDefense(Context context, List<TimeDefencesPara> list, boolean HasArea){
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_list = list;
        m_HasArea = HasArea;
        if (m_HasArea){
            // The first entry decides the label set: an 8-character area string gives 8 area
            // labels, and any other length gives 4. With areas on, the list must hold at least one
            // entry.
            if (list.get(0).getM().toString().length() == 8){
                m_area = new String[]{
                    m_context.getString(R.string.max_area_belong_1) ,
                    m_context.getString(R.string.max_area_belong_2) ,
                    m_context.getString(R.string.max_area_belong_3) ,
                    m_context.getString(R.string.max_area_belong_4) ,
                    m_context.getString(R.string.max_area_belong_5) ,
                    m_context.getString(R.string.max_area_belong_6) ,
                    m_context.getString(R.string.max_area_belong_7) ,
                    m_context.getString(R.string.max_area_belong_8) ,
                };
            }else {
                m_area = new String[]{
                    m_context.getString(R.string.max_area_belong_1) ,
                    m_context.getString(R.string.max_area_belong_2) ,
                    m_context.getString(R.string.max_area_belong_3) ,
                    m_context.getString(R.string.max_area_belong_4) ,

                };
            }
        }

        // Index 0 is Sunday through index 6 Saturday, matching the character order of each weekday
        // string.
        m_week = new String[]{
                m_context.getString(R.string.dialog_calendar_sun),
                m_context.getString(R.string.dialog_calendar_mon),
                m_context.getString(R.string.dialog_calendar_tues),
                m_context.getString(R.string.dialog_calendar_wed),
                m_context.getString(R.string.dialog_calendar_thur),
                m_context.getString(R.string.dialog_calendar_fri),
                m_context.getString(R.string.dialog_calendar_sat)
        };
    }
    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the marker layouts start empty and addView below
        // never stacks markers from an earlier draw.
        View view = m_inflater.inflate(R.layout.item_time_defense,null);
        LinearLayout lyDay = (LinearLayout)view.findViewById(R.id.ly_day);
        LinearLayout lyArea = (LinearLayout)view.findViewById(R.id.ly_area);
        TextView tvTime = (TextView)view.findViewById(R.id.tv_time);
        TextView tvNum = (TextView)view.findViewById(R.id.tv_num);
        TextView tvStatus = (TextView)view.findViewById(R.id.tv_status);
        tvTime.setText(m_list.get(position).getT());
        tvStatus.setText(m_list.get(position).getS());
        // The shown number is position plus one, so the first entry reads 1.
        tvNum.setText((position+1)+"");

        // Character i is weekday i starting from Sunday, so the string must be at most 7
        // characters long. Example: "0100010" marks Monday and Friday with state 1 and the rest
        // with 0; the string length goes along as the third init argument.
        char[] week = m_list.get(position).getW().toCharArray();
        for(int i = 0; i < week.length; i++ ){
            CircleView circleView = new CircleView(m_context);
            if(String.valueOf(week[i]).equals("1")){
                circleView.init(m_week[i],1,week.length);
            }else {
                circleView.init(m_week[i],0,week.length);
            }
            lyDay.addView(circleView);
        }
        if (m_HasArea){
            // Characters are read from last to first, and each keeps the label at its own index.
            // As for the weekdays, "1" gives state 1. Example: "0101" adds area 4 with state 1,
            // area 3 with state 0, area 2 with state 1, and area 1 with state 0.
            char[] area = m_list.get(position).getM().toCharArray();
            for(int i = 0; i < area.length; i++ ){
                CircleView circleView = new CircleView(m_context);
                // Each area string must be no longer than the chosen label set, so an 8-character
                // string needs the 8-label set.
                if(String.valueOf(area[area.length - 1-i]).equals("1")){
                    circleView.init(m_area[area.length -1-i],1,area.length);
                }else {
                    circleView.init(m_area[area.length -1-i],0,area.length);
                }
                lyArea.addView(circleView);
            }
        }

        return view;
    }
}
