// Stand-in for the AMap map SDK's MyLocationStyle: keeps how the phone's position would be drawn; the
// stand-in map does not draw it.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int type, radiusFillColor, strokeColor;
    private BitmapDescriptor icon;
    private float anchorU, anchorV;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
