/*
 * Fills a list widget with one item_label_blue row per element of a raw ArrayList, showing each
 * element's toString() text.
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

public class AdapterBlueList extends BaseAdapter {
    private Context m_context;
    private ArrayList m_list;
    public AdapterBlueList(Context context, ArrayList list) {
        m_context = context;
        m_list = list;
    }
    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int i) {
        // Gives back the index, not the element.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on each call from the stored context; the list must be non-null and
        // hold a non-null element at position, or toString() throws.
        View view = LayoutInflater.from(m_context).inflate(R.layout.item_label_blue,null);
        TextView tvName = (TextView)view.findViewById(R.id.tv_option);
        tvName.setText(m_list.get(position).toString());
        return view;
    }
}
