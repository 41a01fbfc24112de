// Stand-in for the AMap navigation SDK's AmapNaviPage: instead of AMap's own route screen it hands
// the destination to the phone's navigation app by an ACTION_VIEW intent with a geo: URI.
package com.amap.api.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        LatLng end = params.end.getCoordinate();
        String point = end.latitude + "," + end.longitude;
        String name = params.end.getName();
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + (name == null || name.isEmpty() ? "" : "(" + Uri.encode(name) + ")"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onInitNaviFailure();
        }
    }
}
