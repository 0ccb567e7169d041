package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of names from a list reply (e.g. the zone types).
 */
public class StructSettingListString {
    private List<String> m_list = new ArrayList<String>();

    public List<String> getList() {
        return m_list;
    }
}
