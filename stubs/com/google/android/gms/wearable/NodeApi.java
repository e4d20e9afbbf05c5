// Stand-in for the Wearable API's NodeApi: one node is connected, the paired device.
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
        return new PendingResult<GetConnectedNodesResult>(
                new GetConnectedNodesResult(Collections.singletonList(PAIRED_DEVICE)));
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
            return Status.SUCCESS;
        }
    }
}
