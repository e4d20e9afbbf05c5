// Stand-in for the Wearable API's DataEventBuffer: the data events handed to a listener at once.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    public Status getStatus() {
        return Status.SUCCESS;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}
