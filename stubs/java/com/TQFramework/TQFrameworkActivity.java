// Stand-in for the game engine's Java base activity (TQFramework): no native side here, so the
// start-up checks let the game start and messages from the native side are never delivered.
package com.TQFramework;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.utils.EventSender;

import org.json.JSONObject;

public class TQFrameworkActivity extends Activity {
    private static final String TAG = "TQFramework";

    protected EventSender mEventSender = new EventSender();

    private String mSDKName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetSDK();
    }

    // Subclasses name their SDK here with useSDK.
    protected void onSetSDK() {
    }

    protected void useSDK(String name) {
        mSDKName = name;
        Log.i(TAG, "useSDK: " + mSDKName);
    }

    // The SD card is always ready.
    protected boolean checkSDCardStatus() {
        return true;
    }

    // Nothing to extract.
    protected boolean ExtractRes() {
        return false;
    }

    // Never a new version to download.
    protected boolean CheckNewVersion(String url) {
        Log.i(TAG, "CheckNewVersion: " + url);
        return false;
    }

    // The engine would start here; there is no native game to start.
    protected void EnterGame() {
        Log.i(TAG, "EnterGame");
    }

    public void HandleMsgFromCPP(String cls, String func, JSONObject params) {
    }

    protected void handleSDKMessage(String func, JSONObject params) {
    }
}
