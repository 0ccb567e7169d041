package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a list reply: its entries (field name to typed value) and where the page stands.
 */
public class StructMutilList {
    private List<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
    private int m_s32Offset;
    private int m_s32Total;

    public List<HashMap<String, String>> getList() {
        return m_list;
    }

    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }
}
