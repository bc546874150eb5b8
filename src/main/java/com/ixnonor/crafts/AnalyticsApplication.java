/*
 * Application subclass that lazily builds one Google Analytics tracker from the global_tracker1
 * XML configuration and shares it.
 */
package com.ixnonor.crafts;

import android.app.Application;

import healthy.recipes.mealplans.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Synchronized so two first calls cannot both see null and build separate trackers; every
     * later call returns the cached instance.
     */
    synchronized public Tracker getTracker() {
        if(tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker1);
        return tracker;
    }
}
