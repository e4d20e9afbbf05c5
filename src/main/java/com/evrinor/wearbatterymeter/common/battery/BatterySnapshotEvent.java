/*
 * Event carrying one battery reading: a timestamp in milliseconds, which BatterySnapshotDataSource
 * compares against System.currentTimeMillis, and a BatteryState. The BatteryState must be set
 * before the event is stored. getType reports SNAPSHOT_TYPE.
 */
package com.evrinor.wearbatterymeter.common.battery;

public class BatterySnapshotEvent extends Event{
    private long mTimestamp;
    private BatteryState mBatteryState;
    private static final int TYPE = EventTypes.SNAPSHOT_TYPE;

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public BatteryState getBatteryState() {
        return mBatteryState;
    }

    public void setBatteryState(BatteryState batteryState) {
        this.mBatteryState = batteryState;
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
