// Stand-in for the Baidu location SDK (a host service this project does not rebuild): receives fixes.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
