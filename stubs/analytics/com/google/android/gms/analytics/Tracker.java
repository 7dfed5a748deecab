/*
 * Stand-in for the analytics service's Tracker, which no registry serves. It logs each hit with
 * android.util.Log under the tag "Analytics" instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> logged = new TreeMap<>(hit);
        logged.put("screen", screenName);
        Log.i("Analytics", "tracker " + configResId + " hit " + logged);
    }
}
