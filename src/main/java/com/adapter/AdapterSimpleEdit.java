/*
 * Backs a list view with StructEditItem rows, filling one item_ma_simple_edit layout per position
 * from the list passed in.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smartdefense.R;
import com.tech.struct.StructEditItem;

import java.util.List;

/**
 * Menu rows: the label, the content if any, and an arrow on rows of type 7 (they open a screen).
 */
public class AdapterSimpleEdit extends BaseAdapter {
    private LayoutInflater m_inflater;
    /**
     * Kept as passed, not copied; every call reads it, so changes made by the caller show after
     * the list is redrawn.
     */
    private List<StructEditItem> m_list;

    public AdapterSimpleEdit(Context context, List<StructEditItem> list) {
        m_inflater = LayoutInflater.from(context);
        m_list = list;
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
        // A fresh row is inflated on each call and convertView is ignored, so no state carries
        // over from a recycled row.
        View view = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
        StructEditItem item = m_list.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getLabel());
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.getContent());
        // GONE rather than INVISIBLE takes the arrow out of the layout, not just out of sight.
        view.findViewById(R.id.tv_next).setVisibility(item.getType() == 7 ? View.VISIBLE : View.GONE);
        return view;
    }
}
