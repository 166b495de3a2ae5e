// Stand-in for the game engine's EventFromCPP: the message keys and the handler the native side
// posts its messages to.
package com.utils;

import android.os.Handler;

public class EventFromCPP {
    public static final String KEY_CLASS = "class";
    public static final String KEY_FUNCTION = "function";
    public static final String KEY_PARAMS = "params";

    public static Handler mHandler;
}
