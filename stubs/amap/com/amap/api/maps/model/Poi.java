// Stand-in for the AMap map SDK's Poi: a named place, as a route end for the stand-in navigation.
package com.amap.api.maps.model;

public final class Poi {
    private final String name;
    private final LatLng coordinate;

    public Poi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
