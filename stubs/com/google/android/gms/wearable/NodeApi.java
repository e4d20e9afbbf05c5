// Stand-in for the Wearable API's NodeApi: one node, the paired device, is connected while a listener
// service of the other side is live.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {
    static final Node PAIRED_DEVICE = new Node("paired-device", "Paired device");

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = WearableListenerService.othersThan(client.getContext()).isEmpty()
                ? Collections.<Node>emptyList() : Collections.singletonList(PAIRED_DEVICE);
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
    }

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> mNodes;

        GetConnectedNodesResult(List<Node> nodes) {
            mNodes = nodes;
        }

        public List<Node> getNodes() {
            return mNodes;
        }

        @Override
        public Status getStatus() {
            // Always success here; the real result can carry a failure status.
            return Status.SUCCESS;
        }
    }
}
