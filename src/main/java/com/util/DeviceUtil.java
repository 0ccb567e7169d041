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
     * Shows scene background number s32BgNum (R.array.SceneBg; an unknown number shows the first).
     */
    public static void setSceneBg(ElevenFiveLinearLayout llBg, int s32BgNum) {
        int[] arrayBg = ResourcesUtil.getArrayResources(llBg.getContext(), R.array.SceneBg);
        llBg.setBackgroundResource(arrayBg[s32BgNum >= 0 && s32BgNum < arrayBg.length ? s32BgNum : 0]);
    }
}
