// Stand-in for the Facebook SDK's AppInviteDialog: can always show, shows nothing, and logs the
// content it is given under the tag Facebook.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static final String TAG = "Facebook";

    public static boolean canShow() {
        Log.i(TAG, "canShow: true");
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i(TAG, "invite: " + content);
    }
}
