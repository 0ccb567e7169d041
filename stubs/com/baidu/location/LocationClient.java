// Stand-in for the Baidu location SDK (a host service this project does not rebuild): fixes come
// from Android's own LocationManager and addresses from its Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context m_context;
    private final List<BDAbstractLocationListener> m_listListener = new ArrayList<BDAbstractLocationListener>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_bIsStarted;

    public LocationClient(Context context) {
        m_context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        m_listListener.add(listener);
    }

    public void start() {
        m_bIsStarted = true;
        requestLocation();
    }

    public void stop() {
        m_bIsStarted = false;
    }

    public boolean isStarted() {
        return m_bIsStarted;
    }

    /**
     * Reports the last known fix to the listeners on the main thread; with none cached, asks for one
     * fix and reports it when it comes. The address is looked up off the main thread.
     */
    public void requestLocation() {
        if (!m_bIsStarted) {
            return;
        }
        LocationManager manager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            List<String> listProvider = manager.getProviders(true);
            for (String strProvider : listProvider) {
                Location location = manager.getLastKnownLocation(strProvider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null && !listProvider.isEmpty()) {
                manager.requestSingleUpdate(listProvider.get(0), new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (m_bIsStarted) {
                            report(location);
                        }
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission this stub reports nothing, whereas the Baidu SDK still
            // calls onReceiveLocation with a location whose type code marks the failure.
            return;
        }
        if (best != null) {
            report(best);
        }
    }

    private void report(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(),
                        address(location.getLatitude(), location.getLongitude()));
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDAbstractLocationListener listener : m_listListener) {
                            listener.onReceiveLocation(bdLocation);
                        }
                    }
                });
            }
        }).start();
    }

    private String address(double dLatitude, double dLongitude) {
        try {
            List<Address> listAddress = new Geocoder(m_context).getFromLocation(dLatitude, dLongitude, 1);
            if (listAddress != null && !listAddress.isEmpty()) {
                return listAddress.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
