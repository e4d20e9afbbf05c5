// Stand-in for the Wearable API's DataMapItem: the data map of a data item.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.mDataMap);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
