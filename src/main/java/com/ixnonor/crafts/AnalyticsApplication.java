/*
 * Keeps a single Google Analytics tracker for the app process, created lazily from an XML config
 * resource the first time it is requested.
 */
package com.ixnonor.crafts;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ketorecipes.vegetarian.R;

public class AnalyticsApplication extends Application {
    private Tracker tracker;
    /**
     * synchronized, so two threads calling at once cannot both see null and each create a tracker.
     */
    public synchronized Tracker getTracker(){
        if(tracker == null){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }

}
