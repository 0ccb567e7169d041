/*
 * Shows one labelled on/off switch per entry of the alarmType list, taking each label by position
 * from the GetSendbyOptionNew string array. The starting values come from alarmType, but once a
 * row is drawn its state lives in m_IsEn, which both the switch image and the whole row toggle.
 * Each toggle flips that state and swaps the switch drawable. When a CallBackListener is set, it
 * then reports the position and the new value as the text "true" or "false".
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartdefense.R;
import com.tech.custom.CallBackListener;

import java.util.ArrayList;
import java.util.List;

public class AdapterEnable extends BaseAdapter {

    private Context m_context;
    private LayoutInflater m_inflater;

    private String[] m_TypeName;
    private List m_alarmType;
    /**
     * Per-position switch state, filled lazily by getView; it starts empty and holds one entry for
     * each row drawn so far.
     */
    private  ArrayList<Boolean> m_IsEn;
    private CallBackListener m_callBackListener = null;
    public AdapterEnable(Context context, ArrayList<Boolean> alarmType){
        m_context = context;
        m_IsEn = new ArrayList<Boolean>();
        // Labels are indexed by row position, so this array needs at least as many entries as
        // alarmType, or setText below throws.
        m_TypeName = m_context.getResources().getStringArray(R.array.GetSendbyOptionNew);
        m_inflater = LayoutInflater.from(m_context);
        m_alarmType = alarmType;
    }
    @Override
    public int getCount() {
        // Row count follows alarmType, not the label array.
        return m_alarmType.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }
    public void setCallBackListener(CallBackListener callBackListener) {
        m_callBackListener = callBackListener;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = m_inflater.inflate(R.layout.item_setting_enable,null);


        final ImageView ivEn = (ImageView)view.findViewById(R.id.ib_switch_enable);
        ivEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state read here is the one getView stored, so the toggle flips what the row
                // currently shows.
                if(m_IsEn.get(position)){
                    m_IsEn.set(position,false);
                    ivEn.setBackgroundResource(R.drawable.switch_off);
                }else {
                    m_IsEn.set(position,true);
                    ivEn.setBackgroundResource(R.drawable.switch_on);
                }
                if(m_callBackListener != null){
                    // The callback fires after the flip, so it carries the new value: a switch
                    // that was off reports "true". The middle argument is always 0.
                    m_callBackListener.onVideoCallBack(position,0,m_IsEn.get(position).toString());
                }
            }
        });

        TextView tvType = (TextView)view.findViewById(R.id.tv_alarm_type);
        LinearLayout lyEnable = (LinearLayout)view.findViewById(R.id.ly_alarm_enable);
        // Tapping anywhere on the row runs the same toggle and callback as tapping the switch
        // image.
        lyEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_IsEn.get(position)){
                    m_IsEn.set(position,false);
                    ivEn.setBackgroundResource(R.drawable.switch_off);
                }else {
                    m_IsEn.set(position,true);
                    ivEn.setBackgroundResource(R.drawable.switch_on);
                }
                if(m_callBackListener != null){
                    m_callBackListener.onVideoCallBack(position,0,m_IsEn.get(position).toString());
                }

            }
        });
        tvType.setText(m_TypeName[position]);

        // A row drawn again keeps its current toggle. The first time, the starting value is
        // compared as text, so only a value whose toString() is exactly "true" turns it on.
        boolean isEn = position < m_IsEn.size() ? m_IsEn.get(position) : m_alarmType.get(position).toString().equals("true");
        if(isEn){
            ivEn.setBackgroundResource(R.drawable.switch_on);
        }else {
            ivEn.setBackgroundResource(R.drawable.switch_off);
        }
        // A row may be drawn more than once; overwrite its state instead of inserting again
        if(position < m_IsEn.size()){
            m_IsEn.set(position,isEn);
        }else {
            // add(position, …) needs position ≤ size, so a row can first be drawn only after every
            // row above it has been drawn.
            m_IsEn.add(position,isEn);
        }

        return view;
    }
    class AlarmType{
        boolean panelEn;
        boolean smsEn;
        boolean telEn;
    }
}
