package com.bean;

/**
 * A zone of the panel: a panel entry (name, area mask, zone type, voice) with its door flag, access
 * type and the camera bound to it.
 */
public class ZoneInfo extends DevInfo {
    private boolean m_bDoor;
    private int m_s32AccessType;
    private String m_strIPC;

    public boolean isDoor() {
        return m_bDoor;
    }

    public void setDoor(boolean bDoor) {
        m_bDoor = bDoor;
    }

    public int getAccessType() {
        return m_s32AccessType;
    }

    public void setAccessType(int s32AccessType) {
        m_s32AccessType = s32AccessType;
    }

    public void setIPC(String strIPC) {
        m_strIPC = strIPC;
    }
}
