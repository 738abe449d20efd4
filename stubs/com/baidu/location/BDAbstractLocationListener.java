// Stand-in for Baidu Location SDK's com.baidu.location.BDAbstractLocationListener (not served by
// any registry): the abstract form of the location listener.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
