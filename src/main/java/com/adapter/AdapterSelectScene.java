/*
 * Lists the strings of a plain array as item_select_scene rows, each showing its name and the same
 * agree_consent image.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartdefense.R;

public class AdapterSelectScene extends BaseAdapter {
    private Context m_context;
    private String[] m_listItem;
    private LayoutInflater m_inflater;
    public AdapterSelectScene(Context context, String[] listItem){
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        m_listItem = listItem;
    }
    @Override
    public int getCount() {
        // A null array yields zero rows.
        int count = 0;
        if (m_listItem != null){
            count = m_listItem.length;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView tvName;
        ImageView ivAgree;
        // The view passed in is replaced by a newly inflated row on every call, so no row is
        // recycled.
        view = m_inflater.inflate(R.layout.item_select_scene,null);
        tvName = view.findViewById(R.id.tv_name);
        ivAgree = view.findViewById(R.id.iv_agree);
        tvName.setText(m_listItem[position]);
        // Every row gets this image; nothing here depends on the position or on a selection.
        ivAgree.setBackgroundResource(R.drawable.agree_consent);
        return view;
    }
}
