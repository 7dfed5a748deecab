/*
 * Stand-in for the analytics service's GoogleAnalytics, which no registry serves. Only the members
 * that the app calls; it sends nothing anywhere, its trackers log each hit.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource (R.xml.app_tracker) is only held here.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
