// Stand-in for the AMap map SDK's TextureMapView: the real view draws tiles through native code that
// can't run here. This FrameLayout holds an AMap and shows only its markers' icons, as child views.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class TextureMapView extends FrameLayout {
    private static final String CAMERA = "com.amap.api.maps.camera";
    private final AMap map = new AMap(this);
    private boolean loaded;

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle state) {
        double[] c = state == null ? null : state.getDoubleArray(CAMERA);
        if (c != null) map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], 0f, 0f);
    }

    public void onSaveInstanceState(Bundle out) {
        out.putDoubleArray(CAMERA, new double[]{map.camera.target.latitude, map.camera.target.longitude, map.camera.zoom});
    }

    // Nothing is rendered, so there is nothing to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.place();
        // The map counts as loaded once the view first has a size.
        if (!loaded && getWidth() > 0) {
            loaded = true;
            post(map::loaded);
        }
    }
}
