/*
 * Base for events; each subclass returns an integer code from EventTypes.
 */
package com.evrinor.wearbatterymeter.common.battery;

public abstract class Event {

    public abstract int getType();
}
