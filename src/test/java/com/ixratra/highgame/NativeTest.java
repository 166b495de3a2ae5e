/*
 * Tests that play the native engine against the app's SDK glue code. Each test posts engine
 * messages or calls SDK singletons directly. It then checks what came back to native through the
 * "EventSender" log, which events reached the server, which alarms were scheduled, what was logged
 * under the "Facebook" tag, and which intents left the app. Event checks wait on the server and
 * read the first event of a type through logged. The heartbeat test swaps the default
 * uncaught-exception handler to catch crashes on other threads and restores it before it asserts.
 */
package com.ixratra.highgame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cylatra.gamehelp.TDMessageHandle;
import com.cylatra.seaofwar.TDMainActivity;
import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NativeTest extends AppTest {

    /**
     * Left without its closing brace, so appending ",\"event\":\"levelUp\"}" yields a full object
     * with the role fields plus the event.
     */
    private static final String ROLE =
            "{\"roleId\":\"r7\",\"roleName\":\"Ann\",\"serverId\":\"s3\",\"roleLevel\":\"12\"";

    @Test
    public void inAppMessagesReachNativeUnchanged() throws Exception {
        // Two messages go through the handler with class "InAppManage"; three more go straight to
        // the relay, and only the one that has both function and params is expected to reach
        // native.
        post("InAppManage::sendPayInfo", "{\"orderId\":\"o1\",\"price\":\"4.99\"}");
        post("InAppManage::sendConsumeResult", "{\"orderId\":\"o1\",\"ok\":true}");
        TDMessageHandle relay = TDMessageHandle.sharedInstance();
        relay.HandleMsgFromNativeJava(new JSONObject("{\"function\":\"InAppManage::sendPayInfo\",\"params\":{\"id\":\"o2\"}}"));
        relay.HandleMsgFromNativeJava(new JSONObject("{\"params\":{\"id\":\"o3\"}}"));
        relay.HandleMsgFromNativeJava(new JSONObject("{\"function\":\"InAppManage::sendPayInfo\"}"));
        // Expected: the "InAppManage::" prefix is rewritten to "CPayAdapter::", params pass
        // through as they are, order is kept, and the messages missing function or params add no
        // entry.
        assertEquals("[{\"function\":\"CPayAdapter::sendPayInfo\",\"params\":{\"orderId\":\"o1\",\"price\":\"4.99\"}}, "
                + "{\"function\":\"CPayAdapter::sendConsumeResult\",\"params\":{\"orderId\":\"o1\",\"ok\":true}}, "
                + "{\"function\":\"CPayAdapter::sendPayInfo\",\"params\":{\"id\":\"o2\"}}]", toNative().toString());
    }

    @Test
    public void logoutForgetsTheAccountAndTellsNative() throws Exception {
        UserInfo info = new UserInfo();
        info.setUserName("player@mail.com");
        // An account is stored first, so the null read after logout shows that logout cleared it,
        // not that nothing was there.
        UserManager.getInstance().storeUserInfo(device.top(), info);
        post("HighGameSDK::logout", "{}");
        assertNull(UserManager.getInstance().getStoredUserInfo(device.top()));
        // The last toNative entry is the newest message, which must be the onLogout notice with
        // empty customParams.
        assertEquals("{\"function\":\"HighGameSDK::onLogout\",\"params\":{\"customParams\":\"\"}}",
                toNative().get(toNative().size() - 1).toString());
    }

    @Test
    public void gameEventsReachTheLogWithTheRoleData() throws Exception {
        // setExtData sets the user id that later appears as user_id in each logged event.
        post("HighGameSDK::setExtData", "{\"userId\":\"u42\",\"accessToken\":\"t\"}");
        // "jump" and an empty event carry no role data; the expected list below holds only three
        // types, so these two must not add one by the time it is read.
        post("GameEventAdapter::trackEvent", "{\"event\":\"jump\"}");
        post("GameEventAdapter::trackEvent", "{\"event\":\"\"}");
        for (String event : new String[] {"levelUp", "createRole", "loginRole"}) {
            post("GameEventAdapter::trackEvent", ROLE + ",\"event\":\"" + event + "\"}");
        }
        // Waiting for at least three types and then comparing the sorted list fails if a fourth
        // type was logged by then; levelUp, createRole and loginRole map to levelup, create_role
        // and enter_server.
        device.waitFor(() -> server.eventTypes().size() >= 3);
        List<String> types = server.eventTypes();
        Collections.sort(types);
        assertEquals(Arrays.asList("create_role", "enter_server", "levelup"), types);
        for (String type : new String[] {"levelup", "create_role", "enter_server"}) {
            JSONObject data = logged(type);
            JSONObject user = data.getJSONObject("user_data");
            // The user id comes from setExtData and the role fields from ROLE, joined so that one
            // failure message names the event type.
            assertEquals(type, "u42|r7|Ann|s3", user.getString("user_id") + "|" + user.getString("role_id")
                    + "|" + user.getString("role_name") + "|" + user.getString("server_id"));
            // create_role is expected without user_level, so optString gives ""; the other two
            // carry roleLevel 12.
            assertEquals(type, type.equals("create_role") ? "" : "12", user.optString("user_level"));
            assertEquals("com.ixratra.highgame", data.getJSONObject("extra_data").getString("package_name"));
            assertEquals("100000056", data.getString("hg_app_id"));
        }
    }

    @Test
    public void loginRoleArmsTheOnlineHeartbeatAndQuitCancelsIt() throws Exception {
        post("HighGameSDK::setExtData", "{\"userId\":\"u42\"}");
        post("GameEventAdapter::trackEvent", ROLE + ",\"event\":\"loginRole\"}");
        // Waiting for enter_server makes sure loginRole has been handled before the alarm is
        // inspected.
        JSONObject entered = logged("enter_server");
        Context app = device.top().getApplicationContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // A repeating alarm every 300000 ms, that is five minutes, which broadcasts the receiver's
        // ACTION.
        assertEquals(300000, alarm.getIntervalMs());
        PendingIntent op = alarm.operation;
        assertTrue(shadowOf(op).isBroadcastIntent());
        assertEquals(AlarmReceiver.ACTION, shadowOf(op).getSavedIntent().getAction());

        List<Throwable> crashes = new ArrayList<>();
        // Collects exceptions from any thread, since the receiver's work may run off the test
        // thread; the handler is reset and the list is checked further down.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The first firing happens while the ActivityManager reports no running tasks; settle and
        // the short sleep give that work time to run, and it must not crash.
        op.send();
        device.settle();
        Thread.sleep(200);

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), TDMainActivity.class.getName());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Now the game's main activity is the top task, so the next firing must log an online
        // event whose data equals the enter_server data as text.
        shadowOf(am).setTasks(Collections.singletonList(task));
        op.send();
        assertEquals(entered.toString(), logged("online").toString());
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);

        // Quitting the game must cancel the heartbeat and leave no scheduled alarm.
        UnionSDK.getInstance().onQuitGame();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eventLogCallsReachTheEndpointSignedAndPayGoesToFacebook() throws Exception {
        Activity a = device.top();
        Map<String, Object> data = Collections.singletonMap("k", "v");
        AdManager ad = AdManager.getInstance();
        // Each call must log one event type, listed below in call order; for example onLogin logs
        // enter_plat, onLine logs online and onLoginGame logs enter_server.
        ad.onInstall(a, "ref1");
        ad.onOpenApp(a, data);
        ad.onLogin(a, data);
        ad.onLine(data);
        ad.createRole(data);
        ad.onLoginGame(data);
        ad.onLevelUp(data);
        ad.onIntoActivity(data);
        ad.onShareMessage(data);
        ad.onInviteMessage(data);
        ad.onReceiveGift(data);
        List<String> types = Arrays.asList("install_app", "open_app", "enter_plat", "online", "create_role",
                "enter_server", "levelup", "into_activity", "share_message", "inivte_message", "receive_gift");
        device.waitFor(() -> server.eventTypes().containsAll(types));
        // containsAll together with equal sizes means no type beyond these eleven was logged.
        assertEquals(types.size(), server.eventTypes().size());
        // The referrer given to onInstall and the caller's map entries both become fields of the
        // logged data.
        assertEquals("ref1", logged("install_app").getString("referrer"));
        assertEquals("v", logged("receive_gift").getString("k"));
        // None of these calls may write anything under these three log tags.
        for (String tag : new String[] {"AppsFlyer", "Chartboost", "GoogleAnalytics"}) {
            assertTrue(tag, ShadowLog.getLogsForTag(tag).isEmpty());
        }
        ad.onPay(a, "4.99");
        ad.onPay(a, "free");
        // Each pay writes a "purchase:" line; a price that is not a number is logged as 0.0, so
        // "free" gives "purchase: 0.0 USD".
        assertEquals(Arrays.asList("purchase: 4.99 USD", "purchase: 0.0 USD"), facebook("purchase: "));
    }

    @Test
    public void shareShowsTheGamesLink() throws Exception {
        // postAs sets class CSystemInfo, which differs from the "SystemInfo" prefix that post
        // would take from the function name.
        postAs("CSystemInfo", "SystemInfo::openShared", "{}");
        // The share is checked through the single line it logs under the "Facebook" tag, matched
        // in full.
        assertEquals(Collections.singletonList("share: ShareLinkContent{contentTitle=Royal Voyage, contentDescription="
                + "The great nautical age is coming! Come to conquer the sea and accomplish our dreams in <Royal Voyage>!, "
                + "contentUrl=https://userapi.example/userapi/fbfriend/direct?fbid=FB_APP_ID&type=scanner, "
                + "imageUrl=http://static.example/game_source/100000056/share.png}"), facebook("share: "));
    }

    @Test
    public void inviteShowsTheAppLink() throws Exception {
        post("HighGameSDK::doFBInvite", "{}");
        assertEquals(Collections.singletonList("invite: AppInviteContent{applinkUrl=https://fb.me/FB_APP_LINK_ID, "
                + "previewImageUrl=http://static.example/game_source/100000056/invite.png}"), facebook("invite: "));
    }

    @Test
    public void openUrlPrefersTheFacebookApp() throws Exception {
        String params = "{\"nomalurl\":\"http://example.test/page\",\"facebookurl\":\"12345\"}";
        // The first call runs with no com.facebook.katana package installed; the second runs after
        // the shadow PackageManager reports it.
        postAs("FacebookSDK", "FacebookSDK::openurl", params);
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(device.top().getPackageManager()).installPackage(fb);
        postAs("FacebookSDK", "FacebookSDK::openurl", params);
        assertEquals(2, device.outside.size());
        for (Intent i : device.outside) {
            assertEquals(Intent.ACTION_VIEW, i.getAction());
        }
        assertEquals("http://example.test/page", device.outside.get(0).getDataString());
        assertEquals("fb://profile/12345", device.outside.get(1).getDataString());
    }

    /** The data of the first logged event of that type, once the server has it. */
    private JSONObject logged(String type) throws Exception {
        // Server events are pairs of type and JSON data; this waits until the type appears,
        // returns the first match, and fails with the type's name if none is found.
        device.waitFor(() -> server.eventTypes().contains(type));
        // Locked like every other read of server state in these tests.
        synchronized (server) {
            for (String[] e : server.events) {
                if (e[0].equals(type)) {
                    return new JSONObject(e[1]);
                }
            }
        }
        throw new AssertionError(type);
    }

    private static List<String> facebook(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
            // Keeps only lines with this prefix, in log order, so share, invite and purchase lines
            // can be told apart.
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
