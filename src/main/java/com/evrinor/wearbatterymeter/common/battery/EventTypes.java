/*
 * Integer codes that the snapshot and boot events return from getType.
 */
package com.evrinor.wearbatterymeter.common.battery;

public class EventTypes {
    public static final int SNAPSHOT_TYPE = 0;
    public static final int BOOT_TYPE = 1;

}
