// Stand-in for the Baidu map SDK (a host service this project does not rebuild): marker images.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int s32ResId) {
        return new BitmapDescriptor(s32ResId);
    }
}
