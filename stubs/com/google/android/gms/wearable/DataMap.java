// Stand-in for the Wearable API's DataMap: the assets put under their keys.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Asset> mAssets = new HashMap<String, Asset>();

    public void putAsset(String key, Asset asset) {
        mAssets.put(key, asset);
    }

    public Asset getAsset(String key) {
        return mAssets.get(key);
    }
}
