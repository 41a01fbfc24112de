// Stand-in for the AMap map SDK's Marker: an icon view inside the map view, tagged with this marker;
// the stand-in AMap keeps it at its position and hands taps to the OnMarkerClickListener.
package com.amap.api.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {
    private final LatLng position;
    private final float anchorU, anchorV;
    private final ImageView view;

    public Marker(MarkerOptions options, ImageView view) {
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        this.view = view;
        if (options.icon != null) view.setImageResource(options.icon.resId);
        view.setContentDescription(options.snippet);
        view.setTag(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    // Called by the stand-in AMap: puts the anchor of the icon on the pixel (x, y) of the map view.
    public void placeAt(float x, float y) {
        view.setTranslationX(x - anchorU * view.getWidth());
        view.setTranslationY(y - anchorV * view.getHeight());
    }
}
