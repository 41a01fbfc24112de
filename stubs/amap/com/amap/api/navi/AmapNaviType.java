// Stand-in for the AMap navigation SDK's AmapNaviType: the travel mode (the app drives).
package com.amap.api.navi;

public enum AmapNaviType { DRIVER }
