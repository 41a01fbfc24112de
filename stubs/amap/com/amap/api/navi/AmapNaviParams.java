// Stand-in for the AMap navigation SDK's AmapNaviParams: the route asked for. Only its end is handed
// on: a navigation app routes from where the phone is, by its own mode.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    final Poi end;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType type) {
        this.end = end;
    }
}
