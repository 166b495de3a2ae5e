// Stand-in for the Facebook SDK's FacebookSdk: initialising only records that it was done and
// logs it under the tag Facebook.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "Facebook";

    private static boolean sInitialized;

    public static synchronized void sdkInitialize(Context context) {
        sInitialized = true;
        Log.i(TAG, "sdkInitialize");
    }

    public static synchronized boolean isInitialized() {
        Log.i(TAG, "isInitialized: " + sInitialized);
        return sInitialized;
    }
}
