/*
 * Holds one device's id, name, status and type. All four are set once by the constructor and only
 * read afterwards, since the class has no setters; the status int and 64-bit type pass through
 * unchanged.
 */
package com.tech.struct;

/**
 * A device of the account's list.
 */
public class StructUserId {
    private String m_strId;
    private String m_strName;
    private int m_s32Status;
    private long m_s64Type;

    public StructUserId(String strId, String strName, int s32Status, long s64Type) {
        m_strId = strId;
        m_strName = strName;
        m_s32Status = s32Status;
        m_s64Type = s64Type;
    }

    public String getId() {
        return m_strId;
    }

    public String getName() {
        return m_strName;
    }

    public int getStatus() {
        return m_s32Status;
    }

    public long getType() {
        return m_s64Type;
    }
}
