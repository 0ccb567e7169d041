package com.tech.struct;

/**
 * A row of a simple menu: its label, an optional content text and its type (7: opens a screen).
 */
public class StructEditItem {
    private String m_strLabel;
    private String m_strContent;
    private int m_s32Type;

    public StructEditItem(String strLabel, int s32Type) {
        this(strLabel, null, s32Type);
    }

    public StructEditItem(String strLabel, String strContent, int s32Type) {
        m_strLabel = strLabel;
        m_strContent = strContent;
        m_s32Type = s32Type;
    }

    public String getLabel() {
        return m_strLabel;
    }

    public String getContent() {
        return m_strContent;
    }

    public int getType() {
        return m_s32Type;
    }
}
