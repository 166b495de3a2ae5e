// The host's part of the game under Robolectric: starts the stand-in server and the app from its
// launcher entry, lets the 2 s splash run, then posts each line of the file named by -Dmessages
// to TDMainActivity.mHandler (what 2000) as the engine does, and prints what the app sent back to
// native, the intents that left the app, the Facebook stand-in's new log lines, the activity and
// fragment on top and any toast.
//   mvn -q test -Dtest=GameHost -Dmessages=FILE
package com.ixratra.highgame.host;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Message;

import com.cylatra.seaofwar.TDMainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            Device device = new Device();
            show(device.launch());
            device.advance(Duration.ofMillis(2000));
            assertTrue("TDMainActivity is on top", device.top() instanceof TDMainActivity);
            show(device.top());
            String file = System.getProperty("messages");
            List<String> lines = file == null ? List.of() : Files.readAllLines(Paths.get(file));
            int sent = 0;
            int toasts = 0;
            int left = device.outside.size();
            int facebook = ShadowLog.getLogsForTag("Facebook").size();
            for (String line : lines) {
                if (line.isBlank()) {
                    continue;
                }
                System.out.println("> " + line);
                Message msg = TDMainActivity.mHandler.obtainMessage(2000, new JSONObject(line));
                TDMainActivity.mHandler.sendMessage(msg);
                long end = System.currentTimeMillis() + 1500;
                while (System.currentTimeMillis() < end) {
                    device.settle();
                    Thread.sleep(20);
                }
                sent = printLog("EventSender", "to native: ", sent);
                for (; left < device.outside.size(); left++) {
                    Intent intent = device.outside.get(left);
                    System.out.println("left the app: " + intent.getAction() + " " + intent.getDataString());
                }
                facebook = printLog("Facebook", "Facebook: ", facebook);
                show(device.top());
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Prints the log lines of tag from index from on, and returns the index after the last. */
    private static int printLog(String tag, String prefix, int from) {
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(tag);
        for (; from < log.size(); from++) {
            System.out.println(prefix + log.get(from).msg);
        }
        return from;
    }

    private static void show(Activity activity) {
        String line = "on top: " + activity.getClass().getSimpleName();
        int frame = activity.getResources().getIdentifier("hg_container_layout_main_frame", "id", activity.getPackageName());
        Fragment fragment = activity.getFragmentManager().findFragmentById(frame);
        System.out.println(fragment == null ? line : line + " / " + fragment.getClass().getSimpleName());
    }
}
