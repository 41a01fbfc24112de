// Stand-in for the AMap location SDK's AMapLocationClientOption. The stand-in client reads
// onceLocation, interval and mockEnable; the rest are kept but have nothing to act on, since the fix
// is the phone's own (no AMap server, address lookup or cache).
package com.amap.api.location;

public class AMapLocationClientOption {
    // The one mode the app asks for: GPS, else network.
    public enum AMapLocationMode { Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation, mockEnable = true, needAddress = true, locationCacheEnable = true;
    private long interval = 2000, httpTimeOut = 30000;

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode mode) { locationMode = mode; }
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean once) { onceLocation = once; }
    public long getInterval() { return interval; }
    public void setInterval(long ms) { interval = ms; }
    public boolean isMockEnable() { return mockEnable; }
    public void setMockEnable(boolean enable) { mockEnable = enable; }
    public long getHttpTimeOut() { return httpTimeOut; }
    public void setHttpTimeOut(long ms) { httpTimeOut = ms; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean need) { needAddress = need; }
    public boolean isLocationCacheEnable() { return locationCacheEnable; }
    public void setLocationCacheEnable(boolean enable) { locationCacheEnable = enable; }
}
