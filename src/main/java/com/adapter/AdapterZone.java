package com.adapter;

import android.content.Context;

import com.bean.ZoneInfo;

import java.util.List;

/**
 * The numbered zones of the panel ("Zone 1"...) with their names.
 */
public class AdapterZone extends AdapterWireless {

    public AdapterZone(Context context, List<ZoneInfo> list, String strPreTitle) {
        super(context, list, strPreTitle);
    }
}
