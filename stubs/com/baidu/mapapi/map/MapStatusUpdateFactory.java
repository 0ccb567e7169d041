// Stand-in for the Baidu map SDK (a host service this project does not rebuild): map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    /** Centres the map on the bounds (the plain map keeps its zoom). */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(bounds.getCenter(), Float.NaN);
    }

    public static MapStatusUpdate zoomTo(float fZoom) {
        return new MapStatusUpdate(null, fZoom);
    }
}
