// Stand-in for the Wearable API's PutDataRequest: a path and the data map to put under it.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
