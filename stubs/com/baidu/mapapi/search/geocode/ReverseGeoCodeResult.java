// Stand-in for the Baidu search SDK (a host service this project does not rebuild): a point's address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng m_location;
    private String m_strAddress;

    ReverseGeoCodeResult(LatLng location) {
        m_location = location;
    }

    public LatLng getLocation() {
        return m_location;
    }

    public String getAddress() {
        return m_strAddress;
    }

    void setAddress(String strAddress) {
        m_strAddress = strAddress;
    }
}
