package com.tech.custom;

/**
 * What a row or a control reports back to its screen: a code, a position and a value.
 */
public interface CallBackListener {
    void onVideoCallBack(int s32What, int s32Arg, String strValue);
}
