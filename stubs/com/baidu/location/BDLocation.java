// Stand-in for the Baidu location SDK (a host service this project does not rebuild): a fix with its address.
package com.baidu.location;

public class BDLocation {
    private final double m_dLatitude;
    private final double m_dLongitude;
    private final String m_strAddr;

    public BDLocation(double dLatitude, double dLongitude, String strAddr) {
        m_dLatitude = dLatitude;
        m_dLongitude = dLongitude;
        m_strAddr = strAddr;
    }

    public double getLatitude() {
        return m_dLatitude;
    }

    public double getLongitude() {
        return m_dLongitude;
    }

    public String getAddrStr() {
        return m_strAddr;
    }
}
