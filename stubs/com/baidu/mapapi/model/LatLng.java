// Stand-in for the Baidu map SDK (a host service this project does not rebuild): a point in degrees.
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double dLatitude, double dLongitude) {
        latitude = dLatitude;
        longitude = dLongitude;
    }
}
