/*
 * Fieldless message; only its type carries meaning to a receiver.
 */
package com.evrinor.wearbatterymeter.common.battery.communication.messages;

public class NoNewDataMessage {
    //Empty message
}
