package com.bean;

import java.io.Serializable;

/**
 * A panel entry handed between list and editor screens: its id (or number), name (or area mask),
 * area mask, alarm type and voice.
 */
public class DevInfo implements Serializable {
    private String m_strId;
    private String m_strName;
    private String m_strArea;
    private int m_s32AlarmType;
    private int m_s32Voice;

    public String getId() {
        return m_strId;
    }

    public void setId(String strId) {
        m_strId = strId;
    }

    public String getName() {
        return m_strName;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public String getArea() {
        return m_strArea;
    }

    public void setArea(String strArea) {
        m_strArea = strArea;
    }

    public int getAlarmType() {
        return m_s32AlarmType;
    }

    public void setAlarmType(int s32AlarmType) {
        m_s32AlarmType = s32AlarmType;
    }

    public int getVoice() {
        return m_s32Voice;
    }

    public void setVoice(int s32Voice) {
        m_s32Voice = s32Voice;
    }
}
