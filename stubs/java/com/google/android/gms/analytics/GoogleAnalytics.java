package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics is not served in a usable version):
 * it hands out trackers and sends nothing anywhere.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores configResId, unlike the real method.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
