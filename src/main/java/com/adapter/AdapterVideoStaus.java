/*
 * Lists per-channel video and recording states from two parallel lists. getCount follows the
 * status list and getView reads the replay list at the same position, so the replay list needs at
 * least as many entries as the status list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smartdefense.R;

import java.util.List;

/**
 * One row per video channel: its video state and its recording state (1 or true is on).
 */
public class AdapterVideoStaus extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_inflater;
    private List m_listStatus;
    private List m_listReplay;

    public AdapterVideoStaus(Context context, List listStatus, List listReplay) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_listStatus = listStatus;
        m_listReplay = listReplay;
    }

    @Override
    public int getCount() {
        return m_listStatus.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listStatus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Compares the value's text, so Integer 1, the String "1", Boolean true and "true" count as on
     * and anything else as off; a null entry throws.
     */
    private String getState(Object value) {
        boolean bOn = "1".equals(value.toString()) || "true".equals(value.toString());
        return m_context.getString(bOn ? R.string.all_on : R.string.all_off);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Channels show one-based, so position 0 is titled as channel 1; a new row is inflated on
        // every call.
        View view = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(m_context.getString(R.string.video_status_channel, position + 1));
        ((TextView) view.findViewById(R.id.tv_content)).setText(m_context.getString(R.string.video_status_state,
                getState(m_listStatus.get(position)), getState(m_listReplay.get(position))));
        return view;
    }
}
