/*
 * Adapts a list of DevInfo, or a subtype such as ZoneInfo, to numbered rows; the caller's prefix
 * and the one-based position make each title.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.DevInfo;
import com.smartdefense.R;

import java.util.List;

/**
 * Numbered entries of the panel ("Phone number 1", "Remote 2"...) with their id (zones have none) and name.
 */
public class AdapterWireless extends BaseAdapter {
    private LayoutInflater m_inflater;
    private List<? extends DevInfo> m_list;
    /**
     * Title prefix; e.g. "Remote" at position 1 gives the title "Remote 2".
     */
    private String m_strPreTitle;

    public AdapterWireless(Context context, List<? extends DevInfo> list, String strPreTitle) {
        m_inflater = LayoutInflater.from(context);
        m_list = list;
        m_strPreTitle = strPreTitle;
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
        // A new row is inflated on each call; convertView is never reused.
        View view = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
        // With a null id the content is the name alone, otherwise id and name joined by two
        // spaces, e.g. id 12 with name Door gives "12  Door".
        DevInfo devInfo = m_list.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(m_strPreTitle + " " + (position + 1));
        ((TextView) view.findViewById(R.id.tv_content)).setText(devInfo.getId() == null ? devInfo.getName() : devInfo.getId() + "  " + devInfo.getName());
        return view;
    }
}
