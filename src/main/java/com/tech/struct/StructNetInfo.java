package com.tech.struct;

/**
 * Where a device or a file server is reached, and the video channel (zero-based).
 */
public class StructNetInfo {
    private String m_strDomain;
    private int m_s32Port;
    private int m_s32Ch;

    public String getDomain() {
        return m_strDomain;
    }

    public void setDomain(String strDomain) {
        m_strDomain = strDomain;
    }

    public int getPort() {
        return m_s32Port;
    }

    public void setPort(int s32Port) {
        m_s32Port = s32Port;
    }

    public int getCh() {
        return m_s32Ch;
    }

    public void setCh(int s32Ch) {
        m_s32Ch = s32Ch;
    }
}
