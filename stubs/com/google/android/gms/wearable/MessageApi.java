// Stand-in for the Wearable API's MessageApi. A message goes, on the caller's thread, to every live
// listener service but the one that sent it; it fails when none takes it.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class MessageApi {

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        List<WearableListenerService> receivers = WearableListenerService.othersThan(client.getContext());
        for (WearableListenerService receiver : receivers) {
            receiver.onMessageReceived(new MessageEvent(path, data));
        }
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
