/*
 * Path strings for sync requests, starting and stopping live updates, and no-new-data replies;
 * sender and receiver must use identical values.
 */
package com.evrinor.wearbatterymeter.common.battery.communication;

public class PathConstants {
    public static final String PATH_SYNC_FROM = "/sync/from/?";
    public static final String PATH_START_LIVE_UPDATE = "/liveupdate/start";
    public static final String PATH_STOP_LIVE_UPDATE = "/liveupdate/stop";
    public static final String PATH_SYNC_NO_NEW_DATA = "/sync/nonewdata";
}
