/*
 * Converts a range selection index into a time span in milliseconds; the graph fragment uses it
 * for its default range.
 */
package com.evrinor.wearbatterymeter.util;

import android.util.Log;

public class TimeUtil
{

    public static final String TAG = TimeUtil.class.getSimpleName();

    /**
     * Each value is the number of hours times 3,600,000 ms; for example, case 0 is 6 × 3,600,000 =
     * 21,600,000. Any index outside 0–7 leaves the value at 0, which makes the query window start
     * at the current time.
     */
    public static long getRangeFromSelection(int selection) {
        long rangeValue = 0;

        switch (selection) {
            case 0:
                // 6 hours
                rangeValue = 21600000;
                break;
            case 1:
                // 12 hours
                rangeValue = 43200000;
                break;
            case 2:
                // 24 hours
                rangeValue = 86400000;
                break;
            case 3:
                // 48 hours
                rangeValue = 172800000;
                break;
            case 4:
                // 72 hours
                rangeValue = 259200000;
                break;
            case 5:
                // 96 hours
                rangeValue = 345600000;
                break;
            case 6:
                // 120 hours
                rangeValue = 432000000;
                break;
            case 7:
                // 168 hours
                rangeValue = 604800000;
                break;
        }
        Log.d(TAG, "rangeValue: " + rangeValue);
        return rangeValue;
    }
}
