/*
 * Base class for Robolectric tests that start the game the way the launcher does and then act as
 * the native engine and as the user. One server is started for the class and kept in a static
 * field. Before each test, the app's static fields are put back to their start values and the
 * server's accounts, orders and events are cleared under its lock. A fresh Device is then launched
 * and run for two seconds until the main game activity is on top. The helpers post engine messages
 * into that activity's handler, read the app's replies from the "EventSender" log, and find and
 * drive views and strings by resource name in whichever activity is on top.
 */
package com.ixratra.highgame;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cylatra.seaofwar.TDMainActivity;
import com.ixratra.highgame.host.Device;
import com.ixratra.highgame.host.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game as the launcher does, against the stand-in server, and plays the engine's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;
    protected Device device;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check keeps a later test class from starting a second server while the static
        // field still holds one.
        if (server == null) {
            server = new StandInServer().start();
        }
    }

    @Before
    public void startGame() throws Exception {
        // The app keeps its state in statics, which outlive one test's application.
        reset("com.cylatra.seaofwar.TDMainActivity", "mInitSDK", false);
        reset("com.cylatra.seaofwar.TDMainActivity", "accessToken", "");
        reset("com.cylatra.seaofwar.TDMainActivity", "userId", "");
        reset("com.hg.i18n.core.UnionSDK", "initContext", null);
        reset("com.hg.i18n.core.SDKManager", "context", null);
        reset("com.hg.i18n.core.util.SdkInfo", "context", null);
        reset("com.hg.i18n.core.util.RunLogUtil", "runLog", null);
        reset("com.hg.i18n.core.ui.ActivityContainer", "isLoginUIShowed", false);
        reset("com.hg.i18n.core.ui.ActivityContainer", "loginCallback", null);
        // Cleared under the server's lock, the same lock the tests take when they read these
        // collections, so nothing from an earlier test reaches this one's assertions.
        synchronized (server) {
            server.accounts.clear();
            server.orders.clear();
            server.events.clear();
        }
        device = new Device();
        device.launch();
        // Advancing the device clock 2000 ms lets the launch sequence finish; every test then
        // relies on TDMainActivity being on top.
        device.advance(Duration.ofMillis(2000));
        assertTrue(device.top() instanceof TDMainActivity);
    }

    /**
     * Writes a static field by reflection, private or not; the value must fit the field's type,
     * and null into a primitive field makes Field.set throw.
     */
    protected static void reset(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Posts a message from the engine, as native code does. */
    protected void post(String func, String params) throws Exception {
        // The class is the text before "::", so "HighGameSDK::logout" goes out with class
        // "HighGameSDK"; a name without "::" makes indexOf return -1 and substring throw.
        postAs(func.substring(0, func.indexOf("::")), func, params);
    }

    protected void postAs(String cls, String func, String params) throws Exception {
        // params must be JSON object text, or new JSONObject throws before anything is sent.
        JSONObject msg = new JSONObject().put("class", cls).put("function", func).put("params", new JSONObject(params));
        // Goes through the main activity's static handler with message code 2000, then settle runs
        // the queued work so its effects are visible when this returns.
        TDMainActivity.mHandler.sendMessage(TDMainActivity.mHandler.obtainMessage(2000, msg));
        device.settle();
    }

    /** The messages the app sent to native, oldest first. */
    protected static List<JSONObject> toNative() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventSender")) {
            sent.add(new JSONObject(item.msg));
        }
        return sent;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast with that text. */
    protected void waitToast(String text) {
        // Checks only the latest toast, so an earlier toast with the same text does not count once
        // another has followed it.
        device.waitFor(() -> text.equals(toast()));
    }

    protected Fragment fragment() {
        Activity a = device.top();
        // The container id is looked up by name at run time; the result is null when the top
        // activity has no fragment there.
        return a.getFragmentManager().findFragmentById(id("hg_container_layout_main_frame"));
    }

    protected String string(String name, Object... args) {
        Activity a = device.top();
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()), args);
    }

    protected int id(String name) {
        Activity a = device.top();
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String name) {
        // Unchecked cast: the caller's declared type decides T, so a wrong type fails with
        // ClassCastException at the caller.
        return (T) device.top().findViewById(id(name));
    }

    protected void type(String name, String text) {
        TextView v = view(name);
        // Focus comes before the text, as when a user taps the field and then types.
        v.requestFocus();
        v.setText(text);
    }

    protected void click(String name) {
        view(name).performClick();
        // Settling after the click lets the work the click queued run before the test checks its
        // result.
        device.settle();
    }
}
