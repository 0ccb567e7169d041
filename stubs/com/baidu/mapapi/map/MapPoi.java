// Stand-in for the Baidu map SDK (a host service this project does not rebuild): a tapped named place.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    private final String m_strName;
    private final LatLng m_position;

    MapPoi(String strName, LatLng position) {
        m_strName = strName;
        m_position = position;
    }

    public String getName() {
        return m_strName;
    }

    public LatLng getPosition() {
        return m_position;
    }
}
