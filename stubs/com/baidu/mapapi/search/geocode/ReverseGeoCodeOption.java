// Stand-in for the Baidu search SDK (a host service this project does not rebuild): what to look up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng m_location;

    public ReverseGeoCodeOption location(LatLng location) {
        m_location = location;
        return this;
    }
}
