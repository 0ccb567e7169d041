// Stand-in for the Baidu map SDK (a host service this project does not rebuild): a marker's image.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int m_s32ResId;

    BitmapDescriptor(int s32ResId) {
        m_s32ResId = s32ResId;
    }
}
