// Stand-in for the game engine's SafeHandler: a main-thread Handler that passes each message to a
// weakly held Handler.Callback, so the handler does not keep its activity alive.
package com.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler extends Handler {
    private final WeakReference<Handler.Callback> mCallbackRef;

    public SafeHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        mCallbackRef = new WeakReference<Handler.Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
