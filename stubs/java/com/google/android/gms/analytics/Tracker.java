// Stand-in for Google Analytics' Tracker: a tracker made from a configuration resource; sends nothing.
package com.google.android.gms.analytics;

public final class Tracker {
    final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
