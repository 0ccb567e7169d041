/*
 * Holds one log entry as read-only values: the constructor sets all four fields and only getters
 * follow, so an entry cannot be changed after it is built.
 */
package com.bean;

/**
 * One entry of the event log: its number, time, type and name.
 */
public class LoggingBean {
    private int m_s32LogId;
    private String m_strLogTime;
    private String m_strLogType;
    private String m_strLogName;

    public LoggingBean(int s32LogId, String strLogTime, String strLogType, String strLogName) {
        m_s32LogId = s32LogId;
        m_strLogTime = strLogTime;
        m_strLogType = strLogType;
        m_strLogName = strLogName;
    }

    public int getLogId() {
        return m_s32LogId;
    }

    public String getLogTime() {
        return m_strLogTime;
    }

    public String getLogType() {
        return m_strLogType;
    }

    public String getLogName() {
        return m_strLogName;
    }
}
