package com.view;

/**
 * What a video surface reports to its tile: an event code and its number (first frame, times, progress).
 */
public interface ICallBack {
    void onVideoCallBack(int what, int num);
}
