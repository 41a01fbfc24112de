// Stand-in for the AMap map SDK's CameraUpdate: a camera move, either to a position or to fit bounds
// with padding, that the stand-in AMap applies.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;
    final int left, right, top, bottom;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int left, int right, int top, int bottom) {
        this.position = position;
        this.bounds = bounds;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
