package com.tech.struct;

/**
 * One row of a settings list: its option name (shown), label (the field it is sent as) and typed
 * value "TYPE,params|value". A row without a set type is 3 (a choice from its selector names) when it
 * has them, else 1 (opens the value editor) when it has a value other than a switch (BOL), else 0.
 */
public class StructXmlParam {
    private int m_s32Type;
    private String m_strXmlVal;
    private String m_strOptionName;
    private String m_strLabel;
    private String[] m_arraySelectorNames;
    private String m_strTitle;
    private String m_strTitle2;
    private String m_strContent;
    private String m_strContent2;
    private String m_strDevArea;

    public int getType() {
        if (m_s32Type != 0) {
            return m_s32Type;
        }
        if (m_arraySelectorNames != null) {
            return 3;
        }
        return m_strXmlVal == null || m_strXmlVal.isEmpty() || m_strXmlVal.startsWith("BOL") ? 0 : 1;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public String getXmlVal() {
        return m_strXmlVal;
    }

    public void setXmlVal(String strXmlVal) {
        m_strXmlVal = strXmlVal;
    }

    public void setSwitchStatusXmlVal(String strXmlVal) {
        m_strXmlVal = strXmlVal;
    }

    public String getOptionName() {
        return m_strOptionName;
    }

    public void setOptionName(String strOptionName) {
        m_strOptionName = strOptionName;
    }

    public String getLabel() {
        return m_strLabel;
    }

    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
    }

    public String[] getSelectorNames() {
        return m_arraySelectorNames;
    }

    public void setSelectorNames(String[] arraySelectorNames) {
        m_arraySelectorNames = arraySelectorNames;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getTitle2() {
        return m_strTitle2;
    }

    public void setTitle2(String strTitle2) {
        m_strTitle2 = strTitle2;
    }

    public String getContent() {
        return m_strContent;
    }

    public void setContent(String strContent) {
        m_strContent = strContent;
    }

    public String getContent2() {
        return m_strContent2;
    }

    public void setContent2(String strContent2) {
        m_strContent2 = strContent2;
    }

    public String getDevArea() {
        return m_strDevArea;
    }

    public void setDevArea(String strDevArea) {
        m_strDevArea = strDevArea;
    }
}
