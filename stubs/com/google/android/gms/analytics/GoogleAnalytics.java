// Stand-in for Google Analytics: builds trackers from the app's tracker settings. Nothing is sent
// anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // A new instance for each call; the library's getInstance returns one shared instance.
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /** Reads the named settings of the tracker's xml resource. */
    public Tracker newTracker(int configResId) {
        Map<String, String> settings = new HashMap<String, String>();
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            String name = null;
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlResourceParser.TEXT && name != null) {
                    settings.put(name, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker settings", e);
        }
        return new Tracker(settings);
    }
}
