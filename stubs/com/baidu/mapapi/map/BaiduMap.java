// Stand-in for the Baidu map SDK (a host service this project does not rebuild): the state of a
// MapView (centre, zoom, markers, click listener) on a Web Mercator plane of 256 << zoom pixels.
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView m_mapView;
    private final List<MarkerOptions> m_listMarker = new ArrayList<MarkerOptions>();
    private OnMapClickListener m_onMapClickListener;
    private LatLng m_center = new LatLng(0, 0);
    private float m_fZoom = 12f;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    BaiduMap(MapView mapView) {
        m_mapView = mapView;
    }

    /** The layer that shows the fix given by setMyLocationData; this plain map draws no such layer. */
    public void setMyLocationEnabled(boolean bIsEnabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        m_onMapClickListener = listener;
    }

    public void clear() {
        m_listMarker.clear();
        m_mapView.invalidate();
    }

    public void addOverlay(MarkerOptions markerOptions) {
        m_listMarker.add(markerOptions);
        m_mapView.invalidate();
    }

    /** The plain map does not animate: the change is applied at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.m_target != null) {
            m_center = update.m_target;
        }
        if (!Float.isNaN(update.m_fZoom)) {
            m_fZoom = update.m_fZoom;
        }
        m_mapView.invalidate();
    }

    List<MarkerOptions> getMarkers() {
        return m_listMarker;
    }

    void click(LatLng latLng, String strPoiName) {
        if (m_onMapClickListener == null) {
            return;
        }
        if (strPoiName != null) {
            m_onMapClickListener.onMapPoiClick(new MapPoi(strPoiName, latLng));
        } else {
            m_onMapClickListener.onMapClick(latLng);
        }
    }

    /** The point's offset in pixels from the centre of the view. */
    PointF toScreen(LatLng latLng) {
        double[] point = project(latLng);
        double[] center = project(m_center);
        return new PointF((float) (point[0] - center[0]), (float) (point[1] - center[1]));
    }

    /** The point at an offset in pixels from the centre of the view. */
    LatLng fromScreen(float fDx, float fDy) {
        double dSize = 256.0 * Math.pow(2, m_fZoom);
        double[] center = project(m_center);
        double dX = (center[0] + fDx) / dSize;
        double dY = (center[1] + fDy) / dSize;
        double dLongitude = ((dX * 360 - 180) % 360 + 540) % 360 - 180;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * dY)))), dLongitude);
    }

    private double[] project(LatLng latLng) {
        double dSize = 256.0 * Math.pow(2, m_fZoom);
        double dSin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360 * dSize, (0.5 - Math.log((1 + dSin) / (1 - dSin)) / (4 * Math.PI)) * dSize};
    }
}
