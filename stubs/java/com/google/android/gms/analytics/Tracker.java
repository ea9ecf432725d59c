package com.google.android.gms.analytics;

/** Stand-in for Google Analytics' Tracker (see GoogleAnalytics): it records nothing. */
public class Tracker {
    /** Called by MainActivity.onDestroy; the real Tracker has no such member. */
    public void close() {
    }
}
