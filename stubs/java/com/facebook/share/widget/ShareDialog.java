// Stand-in for the Facebook SDK's ShareDialog: shows nothing; the content it is given is logged
// under the tag Facebook, and the registered callback is never called.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final String TAG = "Facebook";

    public ShareDialog(Activity activity) {
        Log.i(TAG, "ShareDialog");
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        Log.i(TAG, "registerCallback");
    }

    public void show(ShareLinkContent content) {
        Log.i(TAG, "share: " + content);
    }
}
