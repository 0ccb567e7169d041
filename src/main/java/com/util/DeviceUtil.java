package com.util;

import com.MaApplication;
import com.smartdefense.R;

public class DeviceUtil {

    /**
     * The text shown for a JSON reply whose Ack is not 0.
     */
    public static String getCmdResultJson(int s32Ack) {
        return MaApplication.getContext().getString(R.string.all_cmd_result_fail, s32Ack);
    }
}
