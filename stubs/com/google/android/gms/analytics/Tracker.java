// Stand-in for Google Analytics' Tracker: logs each hit with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private String mScreenName;

    Tracker(Map<String, String> settings) {
        Log.d(TAG, "Tracker settings: " + settings);
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "Hit " + hit + " on screen " + mScreenName + " (not sent)");
    }
}
