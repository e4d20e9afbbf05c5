package com.evrinor.wearbatterymeter.common.battery.communication.messages;

/*
 * Envelope for message sync
 */
public class RequestSyncMessage {
}
