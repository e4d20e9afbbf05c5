// Stand-in for the Wearable API's Asset: a blob of bytes.
package com.google.android.gms.wearable;

public class Asset {
    final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }
}
