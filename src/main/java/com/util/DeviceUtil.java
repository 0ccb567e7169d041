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

    /** Device kinds (the high byte of DevType) that need the P2P password when added. */
    public static final long DEV_TYPE_EN_ZHI = 0x0A;

    public static boolean checkIsEnZhi(long s64DevType) {
        return (s64DevType >> 24) == DEV_TYPE_EN_ZHI;
    }

    /** The text shown for a platform reply whose Err is not a success. */
    public static String getCmdResultString(String strErr) {
        return MaApplication.getContext().getString(R.string.all_cmd_result_fail_code, strErr);
    }
}
