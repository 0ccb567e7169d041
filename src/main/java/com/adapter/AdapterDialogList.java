/*
 * Lists the elements of a raw ArrayList as item_label rows, each showing the element's toString()
 * text, for use in a dialog list.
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

public class AdapterDialogList extends BaseAdapter {

    private ArrayList m_listDev;
    private LayoutInflater m_inflater;
    public AdapterDialogList(Context context, ArrayList listDev){
        m_inflater = LayoutInflater.from(context);
        m_listDev = listDev;
    }

    @Override
    public int getCount() {
        return m_listDev.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the stored element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row with no parent; the list must be non-null and hold a
        // non-null element at position.
        View view = m_inflater.inflate(R.layout.item_label,null);
        TextView tvName = view.findViewById(R.id.tv_option);
        tvName.setText(m_listDev.get(position).toString());
        return view;
    }
}
