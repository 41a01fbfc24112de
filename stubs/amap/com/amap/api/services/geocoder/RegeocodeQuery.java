// Stand-in for the AMap search SDK's RegeocodeQuery: the point to look up. The radius and coordinate
// type are taken but not used: android.location.Geocoder has no such settings.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
