// Stand-in for the Baidu map SDK (a host service this project does not rebuild): a change of the
// map's centre and/or zoom (a null centre or a NaN zoom keeps the current one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng m_target;
    final float m_fZoom;

    MapStatusUpdate(LatLng target, float fZoom) {
        m_target = target;
        m_fZoom = fZoom;
    }
}
