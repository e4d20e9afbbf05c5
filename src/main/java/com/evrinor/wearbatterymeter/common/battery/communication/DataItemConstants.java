/*
 * A data item path and the key naming its JSON payload.
 */
package com.evrinor.wearbatterymeter.common.battery.communication;

public class DataItemConstants {
    public static final String SYNC_DATA_ITEM = "/sync/dataitem";
    public static final String SYNC_DATA_ITEM_JSON_KEY = "jsonKey";
}
