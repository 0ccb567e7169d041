/*
 * Plain holder that callers fill through the setters and read back through the matching getters.
 * The strings stay null and the port stays 0 until set. No value is checked or range-limited, so a
 * port outside 0-65535 is kept exactly as given.
 */
package com.tech.struct;

/**
 * What goes with an alarm's video upload: the account, the alarm's number and the database server.
 */
public class StructTransAlarmVideo {
    private String m_strAccount;
    private String m_strAlarmNumber;
    private String m_strDbIp;
    private int m_s32DbPort;

    public String getAccount() {
        return m_strAccount;
    }

    public void setAccount(String strAccount) {
        m_strAccount = strAccount;
    }

    public String getAlarmNumber() {
        return m_strAlarmNumber;
    }

    public void setAlarmNumber(String strAlarmNumber) {
        m_strAlarmNumber = strAlarmNumber;
    }

    public String getDbIp() {
        return m_strDbIp;
    }

    public void setDbIp(String strDbIp) {
        m_strDbIp = strDbIp;
    }

    public int getDbPort() {
        return m_s32DbPort;
    }

    public void setDbPort(int s32DbPort) {
        m_s32DbPort = s32DbPort;
    }
}
