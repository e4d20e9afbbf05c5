/*
 * Event with no data whose getType reports BOOT_TYPE.
 */
package com.evrinor.wearbatterymeter.common.battery;

public class BootEvent extends Event{
    public static final int TYPE = EventTypes.BOOT_TYPE;

    @Override
    public int getType() {
        return TYPE;
    }
}
