// Stand-in for the AMap navigation SDK's navigation callback: told when no app can navigate.
package com.amap.api.navi;

public interface INaviInfoCallback {
    void onInitNaviFailure();
}
