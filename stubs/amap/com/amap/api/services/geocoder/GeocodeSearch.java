// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding asks android.location.Geocoder
// on a background thread instead of AMap's server, and answers on the main thread: code 1000 with
// the address, or 1800 and no result when the Geocoder finds none or fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            RegeocodeResult found = null;
            try {
                List<Address> list = new Geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                if (list != null && !list.isEmpty()) found = new RegeocodeResult(new RegeocodeAddress(list.get(0)));
            } catch (Exception e) {
                // No geocoding service or a bad point: answered as no address.
            }
            final RegeocodeResult result = found;
            main.post(() -> {
                if (listener != null) listener.onRegeocodeSearched(result, result != null ? 1000 : 1800);
            });
        }).start();
    }
}
