package com.evrinor.wearbatterymeter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Simple {@link android.content.BroadcastReceiver} for boot state broadcasts; currently does nothing.
 */
public class BootStateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Receiving the broadcast has no effect on its own.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
