// Stand-in for the AMap map SDK's BitmapDescriptor: an icon, kept as its drawable resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
