// Stand-in for the AppsFlyer SDK's AppsFlyerLib: the calls are logged under the tag AppsFlyer and
// sent nowhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "setAppsFlyerKey: " + key);
    }

    public static void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode: " + currencyCode);
    }

    public static void setUseHTTPFalback(boolean useHttpFallback) {
        Log.i(TAG, "setUseHTTPFalback: " + useHttpFallback);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "event: " + eventName + " " + eventValue);
    }
}
