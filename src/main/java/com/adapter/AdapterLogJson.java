/*
 * Shows a list of LoggingBean records as item_log rows, each with the log id, time, type and name,
 * one row per record in list order.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.LoggingBean;
import com.smartdefense.R;
import com.tech.struct.StructLogEvent;

import java.util.List;

public class AdapterLogJson extends BaseAdapter {
    private final List<LoggingBean> m_list;
    private LayoutInflater m_inflater;
    private Context m_Context;
    private List<StructLogEvent.StructSingleLog> m_listStructXmlParam;
    public AdapterLogJson(Context context, List<LoggingBean> listLog){
        m_Context = context;
        m_list = listLog;
        m_inflater = LayoutInflater.from(m_Context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        int count = 0;
        if (m_list != null){
            count = m_list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the LoggingBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        View view = m_inflater.inflate(R.layout.item_log,null);
        TextView tvId = view.findViewById(R.id.tv_num);
        TextView tvTime = view.findViewById(R.id.tv_time);
        // The view with id tv_zone carries the log type.
        TextView tvType = view.findViewById(R.id.tv_zone);
        TextView tvContent = view.findViewById(R.id.tv_content);
        LoggingBean bean = m_list.get(position);

        // Appending "" turns the id into a String, so setText takes it as text whatever the id's
        // type is.
        tvId.setText(bean.getLogId()+"");
        tvTime.setText(bean.getLogTime());
        tvType.setText(bean.getLogType());
        tvContent.setText(bean.getLogName());

        return view;
    }
}
