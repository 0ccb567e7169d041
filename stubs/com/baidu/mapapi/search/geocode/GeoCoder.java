// Stand-in for the Baidu search SDK (a host service this project does not rebuild): reverse geocoding
// through Android's own Geocoder, off the main thread; results come back on the main thread.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener m_listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        m_listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.m_location);
                try {
                    Address address = findAddress(option.m_location);
                    if (address == null) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        result.setAddress(address.getAddressLine(0));
                    }
                } catch (IOException e) {
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_listener != null) {
                            m_listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        // This stub returns true even before the lookup runs, whereas the Baidu SDK returns false
        // when the search cannot be started.
        return true;
    }

    /** The first address Android's Geocoder knows at the point, or null. */
    public static Address findAddress(LatLng latLng) throws IOException {
        List<Address> listAddress = new Geocoder(ActivityThread.currentApplication())
                .getFromLocation(latLng.latitude, latLng.longitude, 1);
        return listAddress == null || listAddress.isEmpty() ? null : listAddress.get(0);
    }
}
