/*
 * Shows one text row per entry of a list of event names, using the item_setting_alarm_info layout.
 * The constructor keeps a reference to the caller's list rather than a copy, so later changes to
 * that list appear when the widget redraws.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smartdefense.R;

import java.util.ArrayList;

public class AdapterAlarmInfo extends BaseAdapter {
    private Context m_context;
    private ArrayList m_eventName;
    private LayoutInflater m_inflater;

    public AdapterAlarmInfo(Context context, ArrayList<String> eventName){
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        m_eventName = eventName;
    }

    @Override
    public int getCount() {
        return m_eventName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the name stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated with no parent on every call; convertView is not used, and the
        // list must hold a non-null entry at position.
        View view = m_inflater.inflate(R.layout.item_setting_alarm_info,null);
        TextView tvAlarmInfo = view.findViewById(R.id.tv_alarm_name);
        tvAlarmInfo.setText(m_eventName.get(position).toString());
        return view;
    }
}
