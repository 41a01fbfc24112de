// Stand-in for the AMap location SDK's AMapLocationClient: instead of AMap's positioning it takes the
// phone's last known fix from Android's LocationManager (GPS, else network) and reports it to the
// listener on the main thread, once or every interval as the option says. Background location shows
// the given notification.
package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private int notificationId;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation result;
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (fix == null) fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (fix == null) result = new AMapLocation(4, "no fix from GPS or network");
                else if (fix.isFromMockProvider() && !option.isMockEnable()) result = new AMapLocation(15, "mock location refused");
                else result = new AMapLocation(fix);
            } catch (SecurityException e) {
                result = new AMapLocation(12, "no location permission");
            }
            if (listener != null) listener.onLocationChanged(result);
            if (listener != null && !option.isOnceLocation()) handler.postDelayed(this, option.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * The stub only posts the notification through NotificationManager. The AMap client instead
     * runs its location service in the foreground with this notification, which this stub never
     * does.
     */
    public void enableBackgroundLocation(int id, Notification notification) {
        notificationId = id;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        if (removeNotification) ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
