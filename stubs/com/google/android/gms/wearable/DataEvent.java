// Stand-in for the Wearable API's DataEvent: one changed data item.
package com.google.android.gms.wearable;

public class DataEvent {
    private final DataItem mDataItem;

    DataEvent(DataItem dataItem) {
        mDataItem = dataItem;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }
}
