// Stand-in for the Wearable API's listener service. Each instance is listed from onCreate to
// onDestroy, so that the in-process transport (MessageApi, DataApi) can hand it what the other
// side sends. Its creation and destruction are the paired device connecting and disconnecting, told
// to the other live listeners later on the main thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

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
        tellOthers(true);
    }

    @Override
    public void onDestroy() {
        synchronized (WearableListenerService.class) {
            sLive.remove(this);
        }
        tellOthers(false);
        super.onDestroy();
    }

    /** Each event carries a node object of its own, as one received over a link would. */
    private void tellOthers(final boolean connected) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService other : othersThan(WearableListenerService.this)) {
                    Node peer = new Node(NodeApi.PAIRED_DEVICE.getId(), NodeApi.PAIRED_DEVICE.getDisplayName());
                    if (connected) {
                        other.onPeerConnected(peer);
                    } else {
                        other.onPeerDisconnected(peer);
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding gets nothing; the real service returns its binder for the
        // listener bind action.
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
