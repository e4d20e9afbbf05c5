// Stand-in for the Wearable API's Node: a connected device.
package com.google.android.gms.wearable;

public class Node {
    private final String mId;
    private final String mDisplayName;

    public Node(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
