// Stand-in for the Getui push SDK's PushService, the service the push daemon runs in. With no Getui
// server to keep a connection to, it only stays started; events reach GTIntentService by intents.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
