/*
 * Starts WearCommunicationService and builds one Google Analytics tracker when the process starts,
 * and exposes process-wide static state: an Otto event bus, a sync flag and the tracker. The bus
 * uses ThreadEnforcer.ANY, so code may register on it and post to it from any thread. getTracker
 * returns null until onCreate has run, because the tracker is only created there.
 */
package com.evrinor.wearbatterymeter;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evrinor.wearbatterymeter.service.WearCommunicationService;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class WearBatteryMeterApplication extends Application {
    public static final String TAG = WearBatteryMeterApplication.class.getSimpleName();
    private static Bus sBus = new Bus(ThreadEnforcer.ANY);
    public static boolean sIsInSync = false;
    public static Bus getBus() {
        return sBus;
    }

    public static boolean isIsInSync() {
        return sIsInSync;
    }

    public static synchronized void setIsInSync(boolean isInSync) {
        sIsInSync = isInSync;
    }

    private static Tracker sAnalyticsTracker;
    public synchronized static Tracker getTracker() {
        return sAnalyticsTracker;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Application object created");
        Intent startMonitorServiceIntent = new Intent(this, WearCommunicationService.class);
        startService(startMonitorServiceIntent);

        // The tracker is built from the R.xml.tracker resource and kept in a static field, so
        // every caller of getTracker shares the same instance.
        if(sAnalyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            sAnalyticsTracker = analytics.newTracker(R.xml.tracker);
        }


        super.onCreate();
    }

}
