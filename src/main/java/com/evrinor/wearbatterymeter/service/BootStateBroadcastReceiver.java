package com.evrinor.wearbatterymeter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Simple {@link android.content.BroadcastReceiver} for boot state broadcasts; starts MonitorService.
 */
public class BootStateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts MonitorService with the received broadcast as its "originalIntent" extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MonitorService.class);
        serviceIntent.putExtra("originalIntent", intent);
        context.startService(serviceIntent);
    }
}
