// Stand-in for the Baidu map SDK (a host service this project does not rebuild): the box around points.
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    private LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    public static class Builder {
        private double m_dNorth = -90, m_dSouth = 90, m_dEast = -180, m_dWest = 180;

        public Builder include(LatLng latLng) {
            m_dNorth = Math.max(m_dNorth, latLng.latitude);
            m_dSouth = Math.min(m_dSouth, latLng.latitude);
            m_dEast = Math.max(m_dEast, latLng.longitude);
            m_dWest = Math.min(m_dWest, latLng.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(m_dNorth, m_dEast), new LatLng(m_dSouth, m_dWest));
        }
    }
}
