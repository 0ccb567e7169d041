// Stand-in for the Baidu map SDK (a host service this project does not rebuild): a plain view that
// draws the markers around the map's centre and turns a tap into a point; when Android's Geocoder
// names a place there (a feature name with letters), the tap is a POI tap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

public class MapView extends View {
    private final BaiduMap m_baiduMap = new BaiduMap(this);
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_bIsPaused;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return m_baiduMap;
    }

    /** A plain view has no surface of its own to put over or under others. */
    public void setZOrderMediaOverlay(boolean bIsOverlay) {
    }

    public void onResume() {
        m_bIsPaused = false;
    }

    public void onPause() {
        m_bIsPaused = true;
    }

    public void onDestroy() {
        m_bIsPaused = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !m_bIsPaused) {
            final LatLng latLng = m_baiduMap.fromScreen(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String strName = null;
                    try {
                        Address address = GeoCoder.findAddress(latLng);
                        strName = address == null ? null : address.getFeatureName();
                    } catch (Exception e) {
                        // no name to be had: a plain tap
                    }
                    final String strPoiName = strName != null && strName.matches(".*\\p{L}.*") ? strName : null;
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_baiduMap.click(latLng, strPoiName);
                        }
                    });
                }
            }).start();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDE8DC);
        for (MarkerOptions marker : m_baiduMap.getMarkers()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), marker.m_icon.m_s32ResId);
            PointF point = m_baiduMap.toScreen(marker.m_position);
            canvas.drawBitmap(bitmap, getWidth() / 2f + point.x - bitmap.getWidth() / 2f,
                    getHeight() / 2f + point.y - bitmap.getHeight(), null);
        }
    }
}
