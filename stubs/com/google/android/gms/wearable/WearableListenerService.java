// Stand-in for the Wearable API's listener service. Each instance is listed from onCreate to
// onDestroy, so that the in-process transport (MessageApi, DataApi) can hand it what the other
// side sends.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class WearableListenerService extends Service {
    private static final List<WearableListenerService> sLive = new ArrayList<WearableListenerService>();

    /** The live listeners other than the given sender. */
    static synchronized List<WearableListenerService> othersThan(Object sender) {
        List<WearableListenerService> others = new ArrayList<WearableListenerService>(sLive);
        others.remove(sender);
        return others;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (WearableListenerService.class) {
            sLive.add(this);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (WearableListenerService.class) {
            sLive.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
