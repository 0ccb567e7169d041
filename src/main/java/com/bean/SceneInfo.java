package com.bean;

/**
 * One row of the linkage list: device "name(id)", arm text, delay text and the output bitmask.
 */
public class SceneInfo {
    private String tvDevice;
    private String tvRelateArm;
    private String tvTime;
    private int status;

    public String getTvDevice() { return tvDevice; }
    public void setTvDevice(String strDevice) { tvDevice = strDevice; }
    public String getTvRelateArm() { return tvRelateArm; }
    public void setTvRelateArm(String strArm) { tvRelateArm = strArm; }
    public String getTvTime() { return tvTime; }
    public void setTvTime(String strTime) { tvTime = strTime; }
    public int getStatus() { return status; }
    public void setStatus(Integer s32Status) { status = s32Status; }
}
