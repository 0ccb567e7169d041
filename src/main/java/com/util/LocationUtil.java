package com.util;

import com.MaApplication;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * The phone's position from the location service; the latest fix is kept for the screens to read.
 */
public class LocationUtil {
    private static LocationClient s_locationClient;
    private static BDLocation s_bdLocation;

    public static void initLbs() {
        if (s_locationClient == null) {
            s_locationClient = new LocationClient(MaApplication.getContext());
            s_locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    s_bdLocation = location;
                }
            });
        }
    }

    /** Starts locating, or asks for a new fix when already started; the fix arrives later. */
    public static void reqStartLocation() {
        if (s_locationClient.isStarted()) {
            s_locationClient.requestLocation();
        } else {
            s_locationClient.start();
        }
    }

    public static void reqStopLocation() {
        s_locationClient.stop();
    }

    public static BDLocation getbdLocation() {
        return s_bdLocation;
    }
}
