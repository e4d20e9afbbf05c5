// Stand-in for the Wearable API's DataApi. A put data item is handed to every live listener service
// but the one that put it, as a link would: later, on the main thread, once the current main-thread
// work is done, never within the caller's call. An asset's bytes are read back as a stream.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;

public class DataApi {

    public PendingResult<DataItemResult> putDataItem(final GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(Uri.parse("wear://" + NodeApi.PAIRED_DEVICE.getId() + request.mPath),
                request.mDataMap);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService receiver : WearableListenerService.othersThan(client.getContext())) {
                    receiver.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
                }
            }
        });
        return new PendingResult<DataItemResult>(new DataItemResult(Status.SUCCESS));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset));
    }

    public static class DataItemResult implements Result {
        private final Status mStatus;

        DataItemResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    public static class GetFdForAssetResult implements Result {
        private final Asset mAsset;

        GetFdForAssetResult(Asset asset) {
            mAsset = asset;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(mAsset.mData);
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }
}
