// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's cloud service and the
// Play services host, not rebuilt). The host starts the service with MESSAGING_EVENT and the
// message's fields as extras (handed to onMessageReceived), or with NEW_TOKEN and the extra
// "token" when the push token changes (handed to onNewToken). Whoever plays the host (a test)
// starts the service so.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction()))
            onMessageReceived(new RemoteMessage(intent.getExtras() == null ? new Bundle() : intent.getExtras()));
        else if (intent != null && NEW_TOKEN.equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
