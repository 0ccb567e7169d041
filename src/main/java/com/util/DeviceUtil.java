package com.util;

import com.MaApplication;
import com.activity.scene.ResourcesUtil;
import com.smartdefense.R;
import com.view.ElevenFiveLinearLayout;

public class DeviceUtil {

    /**
     * The text shown for a JSON reply whose Ack is not 0.
     */
    public static String getCmdResultJson(int s32Ack) {
        return MaApplication.getContext().getString(R.string.all_cmd_result_fail, s32Ack);
    }

    /**
     * True for the GSM 6D panel (model 0x6D, the top byte of the type, i.e. the T of its QR code),
     * which keeps its timed arm/disarm entries itself (1913/1914) and cannot add or delete them.
     */
    public static boolean checkIsGsm6DPanel(long s64DevType) {
        return (s64DevType >> 24) == 0x6D;
    }

    /**
     * True for a GSM 6C panel (product code 0x6C in the type's top byte): it has only user passwords.
     */
    public static boolean checkIsGsm6c(long s64DevType) {
        return (s64DevType >> 24) == 0x6C;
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

    /**
     * Shows scene background number s32BgNum (R.array.SceneBg; an unknown number shows the first).
     */
    public static void setSceneBg(ElevenFiveLinearLayout llBg, int s32BgNum) {
        int[] arrayBg = ResourcesUtil.getArrayResources(llBg.getContext(), R.array.SceneBg);
        llBg.setBackgroundResource(arrayBg[s32BgNum >= 0 && s32BgNum < arrayBg.length ? s32BgNum : 0]);
    }
}
