// Stand-in for the AMap map SDK's MarkerOptions: what the stand-in AMap needs to show a marker.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String snippet;
    float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    // The point of the icon (fractions of its width and height) that sits on the position.
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    // The stand-in map shows no info windows.
    public MarkerOptions infoWindowEnable(boolean enabled) {
        return this;
    }
}
