// Stand-in for the game engine's EventSender: formats messages for the native side as JSON and,
// with no native side here, writes each one sent to android.util.Log under the tag EventSender.
package com.utils;

import android.util.Log;

import org.json.JSONObject;

public class EventSender {
    private static final String TAG = "EventSender";

    // "k":"v"
    public static String formatKeyVal(String key, String value) {
        return JSONObject.quote(key) + ":" + JSONObject.quote(value);
    }

    // params is a comma-joined list of formatKeyVal pairs.
    public static String formatMsg(String func, String params) {
        return "{\"function\":" + JSONObject.quote(func) + ",\"params\":{" + params + "}}";
    }

    // params is already the text of a JSON object.
    public static String formatMsgWithNot(String func, String params) {
        return "{\"function\":" + JSONObject.quote(func) + ",\"params\":" + params + "}";
    }

    public void sendEventToCPP(String msg) {
        Log.i(TAG, msg);
    }

    // No native side to answer.
    public String getCPPInfo(String msg) {
        return "";
    }
}
