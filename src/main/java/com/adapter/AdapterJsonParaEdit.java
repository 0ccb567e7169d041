/*
 * Shows parameter rows in item_ma_simple_edit layouts, each pairing a title from the given string
 * array with a value taken from the same index of the list. When isArea is true, rows whose title
 * contains "BIT" show an empty value instead.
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

public class AdapterJsonParaEdit extends BaseAdapter {
    private final LayoutInflater m_inflater;
    private List m_arraryList;
    private String[] m_paraInfo;
    private boolean m_isArea;
    private Context m_context;

    public AdapterJsonParaEdit(Context context, List<DevInfo> arrayList,String[] m_areaPara, boolean isArea){
        m_paraInfo = m_areaPara;
        m_isArea = isArea;
        m_context = context;
        m_arraryList = arrayList;
        m_inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // The value list must be at least this long, except at positions that end up as blanked
        // "BIT" area rows.
        return m_paraInfo.length;
    }

    @Override
    public Object getItem(int position) {
        return m_paraInfo[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder{
        TextView tvDevInfo;
        TextView tvDevPara;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
        viewHolder.tvDevInfo = view.findViewById(R.id.tv_title);
        viewHolder.tvDevInfo.setText(m_paraInfo[position]);

        viewHolder.tvDevPara = (TextView)view.findViewById(R.id.tv_content);

        // Example: with isArea true, a title containing "BIT" gets an empty value and its list
        // entry is never read. With isArea false, every row reads the list.
        if (m_isArea && m_paraInfo[position].contains("BIT")){
            viewHolder.tvDevPara.setText("");
        }else{
            viewHolder.tvDevPara.setText(m_arraryList.get(position).toString());
        }

        return view;
    }
}
