// Stand-in for the Wearable API's MessageEvent: a path and its data.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String mPath;
    private final byte[] mData;

    public MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
