// Stand-in for the Wearable API's MessageApi. A message goes to every live listener service but the
// one that sent it, as a link would: later, on the main thread, once the current main-thread work is
// done, never within the sender's call. Sending fails when no other listener service is live.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class MessageApi {

    public PendingResult<SendMessageResult> sendMessage(final GoogleApiClient client, String nodeId,
                                                        final String path, final byte[] data) {
        List<WearableListenerService> receivers = WearableListenerService.othersThan(client.getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The node id picks no receiver here; the library delivers only to the named node.
                for (WearableListenerService receiver : WearableListenerService.othersThan(client.getContext())) {
                    receiver.onMessageReceived(new MessageEvent(path, data));
                }
            }
        });
        Status status = receivers.isEmpty()
                ? new Status(4000, "Target node not connected: " + nodeId)
                : Status.SUCCESS;
        return new PendingResult<SendMessageResult>(new SendMessageResult(status));
    }

    public static class SendMessageResult implements Result {
        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }
}
