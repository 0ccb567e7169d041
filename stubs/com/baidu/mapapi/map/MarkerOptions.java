// Stand-in for the Baidu map SDK (a host service this project does not rebuild): a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
    BitmapDescriptor m_icon;
    LatLng m_position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }
}
