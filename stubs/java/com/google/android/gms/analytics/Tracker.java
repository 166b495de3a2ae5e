// Stand-in for Google Analytics' Tracker: hits are logged under the tag GoogleAnalytics and sent
// nowhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Unlike the library's Tracker, which queues each hit for Google Analytics, send here only logs
 * it.
 */
public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, mTrackingId + " enableAdvertisingIdCollection: " + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, mTrackingId + " enableExceptionReporting: " + enabled);
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, mTrackingId + " send: screen=" + mScreenName + " " + params);
    }
}
