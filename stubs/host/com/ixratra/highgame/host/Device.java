// The host's part of Android that Robolectric leaves to the caller: it starts the activities the
// app asks for, keeps them on a stack, resumes the one below when the top one finishes, and runs
// the main looper while the app waits on its own threads and on the network.
package com.ixratra.highgame.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Intents for activities outside the app, such as a browser's VIEW. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the app from its launcher entry. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs what is due on the main looper and moves the activity stack on until nothing changes. */
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
            } else if (!removeFinished()) {
                return;
            }
        }
    }

    /** Destroys one finished activity, resuming the one below when it was on top. */
    private boolean removeFinished() {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing()) {
                boolean wasTop = c == stack.peek();
                stack.remove(c);
                if (wasTop) {
                    c.pause().stop();
                }
                c.destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                return true;
            }
        }
        return false;
    }

    /** Lets the clock run on, settling as it goes. */
    public void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Settles until the condition holds, for at most 10 s of real time. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; on top: " + top());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NullPointerException e) {
            outside.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            // As Android does, the covered activity saves its state once it has stopped.
            stack.peek().pause().stop().saveInstanceState(new Bundle());
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }
}
