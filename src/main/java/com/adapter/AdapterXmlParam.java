/*
 * Renders StructXmlParam rows whose values are typed strings read and written through XmlDevice.
 * The row type picks a fixed layout first; other rows show text unless the value carries the BOL
 * prefix, which makes an editable switch. A tap edits the row in the caller's list, redraws and
 * then reports to the listener, so the screen can read the new value from either place.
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
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.List;

/**
 * Settings rows: the option name and the value after '|'. A switch value (BOL) shows as a switch;
 * tapping it stores the flipped value in the row and reports (0, position, new value). By type: 3 shows
 * the selector name the value indexes, 4 is a blank separator, 12 shows the switch status (on/off),
 * 20 shows title/content over title2/content2.
 */
public class AdapterXmlParam extends BaseAdapter {
    private LayoutInflater m_inflater;
    private List<StructXmlParam> m_list;
    private CallBackListener m_callBackListener;
    private boolean m_bIsNumberPage;

    public AdapterXmlParam(Context context, List<StructXmlParam> list) {
        m_inflater = LayoutInflater.from(context);
        m_list = list;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        m_callBackListener = callBackListener;
    }

    /** Marks a page of numeric settings. */
    public void setIsNumberPage(boolean bIsNumberPage) {
        m_bIsNumberPage = bIsNumberPage;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
        // Final so the click listener can read and update this row after getView returns.
        final StructXmlParam param = m_list.get(position);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvTitle.setText(param.getOptionName());
        String strVal = param.getXmlVal();
        ImageView ivSwitch = (ImageView) view.findViewById(R.id.iv_switch);
        switch (param.getType()) {
            case 3:
                String[] arrayNames = param.getSelectorNames();
                int s32Index = XmlDevice.getS32Value(strVal);
                // An index outside the names, negative included, falls back to the raw value text.
                tvContent.setText(s32Index >= 0 && s32Index < arrayNames.length ? arrayNames[s32Index] : XmlDevice.getStrValue(strVal));
                return view;
            case 4:
                // A separator row keeps its option name as title and gets a light grey background;
                // nothing else is filled in.
                view.setBackgroundColor(0xFFEEEEEE);
                return view;
            case 12:
                // Status rows replace the title with a fixed tip and show the switch without a
                // click listener, so it cannot be flipped here.
                tvTitle.setText(R.string.all_status_tip);
                ivSwitch.setVisibility(View.VISIBLE);
                ivSwitch.setBackgroundResource(XmlDevice.getBolValue(strVal) ? R.drawable.switch_on : R.drawable.switch_off);
                return view;
            case 20:
                // lines() stacks the two parts on two lines and prints a null part as an empty
                // line.
                tvTitle.setText(lines(param.getTitle(), param.getTitle2()));
                tvContent.setText(lines(XmlDevice.getStrValue(param.getContent()), XmlDevice.getStrValue(param.getContent2())));
                return view;
        }
        if (strVal == null || !strVal.startsWith("BOL")) {
            tvContent.setText(XmlDevice.getStrValue(strVal));
            return view;
        }
        ivSwitch.setVisibility(View.VISIBLE);
        ivSwitch.setBackgroundResource(XmlDevice.getBolValue(strVal) ? R.drawable.switch_on : R.drawable.switch_off);
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row's stored value at tap time, not the strVal of this render, so the
                // flip is based on the latest state.
                String strNew = XmlDevice.setBolValue(!XmlDevice.getBolValue(param.getXmlVal()));
                param.setXmlVal(strNew);
                // The redraw rebuilds the row from the new value before the listener runs.
                notifyDataSetChanged();
                if (m_callBackListener != null) {
                    // Code 0 marks a switch change; the position and the encoded new value follow.
                    m_callBackListener.onVideoCallBack(0, position, strNew);
                }
            }
        });
        return view;
    }

    private static String lines(String str1, String str2) {
        return (str1 == null ? "" : str1) + "\n" + (str2 == null ? "" : str2);
    }
}
