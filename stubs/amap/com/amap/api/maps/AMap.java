// Stand-in for the AMap map SDK's AMap: keeps the camera, markers, my-location style, UI settings and
// listeners of a TextureMapView. Markers are icon views placed on the view by a Web Mercator
// projection of the camera (256 px tiles); a tap on one goes to the OnMarkerClickListener. Camera
// moves happen at once, without animation.
package com.amap.api.maps;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    CameraPosition camera = new CameraPosition(new LatLng(39.909, 116.397), 10f, 0f, 0f);
    private int centerX = -1, centerY = -1;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMapLoadedListener onMapLoadedListener;
    private OnMarkerClickListener onMarkerClickListener;

    AMap(TextureMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only stores the flag; this stub draws no my-location dot, unlike the real map, which shows
     * the user's location when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(options, icon);
        icon.setOnClickListener(v -> {
            // The listener's boolean result is ignored here, whereas the real SDK runs its default
            // marker action, such as showing the info window, when the listener returns false.
            if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(marker);
        });
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    // The camera's target is shown at this point of the view (its centre until set).
    public void setPointToCenter(int x, int y) {
        centerX = x;
        centerY = y;
        place();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        if (update.bounds == null) camera = update.position;
        else if (update.bounds.southwest != null) fit(update);
        place();
        // The callback runs before animateCamera returns, while the real SDK calls onFinish only
        // after its animation ends.
        if (callback != null) callback.onFinish();
    }

    // Zooms so the bounds fill the view less the padding (zoom 3 to 20) and centres them there.
    private void fit(CameraUpdate u) {
        LatLngBounds b = u.bounds;
        double x0 = x(b.southwest.longitude), x1 = x(b.northeast.longitude);
        double y0 = y(b.northeast.latitude), y1 = y(b.southwest.latitude);
        int w = view.getWidth() - u.left - u.right, h = view.getHeight() - u.top - u.bottom;
        double zoom = camera.zoom;
        if (w > 0 && h > 0) {
            double fit = Math.min(w / (256 * Math.max(x1 - x0, 1e-12)), h / (256 * Math.max(y1 - y0, 1e-12)));
            zoom = Math.max(3, Math.min(20, Math.log(fit) / Math.log(2)));
        }
        double s = scale(zoom);
        double tx = (x0 + x1) / 2 + (cx() - (u.left + view.getWidth() - u.right) / 2.0) / s;
        double ty = (y0 + y1) / 2 + (cy() - (u.top + view.getHeight() - u.bottom) / 2.0) / s;
        camera = new CameraPosition(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * ty)))), tx * 360 - 180), (float) zoom, 0f, 0f);
    }

    void place() {
        double s = scale(camera.zoom), tx = x(camera.target.longitude), ty = y(camera.target.latitude);
        for (int i = 0; i < view.getChildCount(); i++) {
            Object tag = view.getChildAt(i).getTag();
            if (tag instanceof Marker) {
                LatLng p = ((Marker) tag).getPosition();
                ((Marker) tag).placeAt((float) (cx() + (x(p.longitude) - tx) * s), (float) (cy() + (y(p.latitude) - ty) * s));
            }
        }
    }

    void loaded() {
        if (onMapLoadedListener != null) onMapLoadedListener.onMapLoaded();
    }

    private int cx() {
        return centerX < 0 ? view.getWidth() / 2 : centerX;
    }

    private int cy() {
        return centerY < 0 ? view.getHeight() / 2 : centerY;
    }

    private static double scale(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    // Web Mercator world coordinates, 0..1 from west to east and from north to south.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
