/*
 * Holds one shared instance with the application context and a data map, and schedules a repeating
 * wake-up alarm that broadcasts to AlarmReceiver. init must run first, because getInstance returns
 * null until then and the instance methods read mContext. sendOnLineLog hands data to AdManager on
 * a new thread, but only when this app owns the top running task.
 */
package com.hg.i18n.core.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.base.library.json.JSONExpand;
import com.hg.i18n.core.receiver.AlarmReceiver;

import java.util.List;
import java.util.Map;

/**
 * 运行状态
 */
public class RunLogUtil {

	private Map data;
	private Context mContext;
	/**
	 * 300000 ms, the repeat period passed to setRepeating.
	 */
	private static long interval = 1000 * 60 * 5;
	private static RunLogUtil runLog = null;

	private RunLogUtil() {

	}

	public static void init(Context context, Map data) {
		if (runLog == null)
			runLog = new RunLogUtil();
		// Stores the application context, so the singleton does not hold on to an activity.
		runLog.mContext = context.getApplicationContext();
		Log.e("context == " + runLog.mContext.toString());
		runLog.data = data;
		Intent alarmIntent = new Intent(runLog.mContext, AlarmReceiver.class);
		alarmIntent.setAction(AlarmReceiver.ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(runLog.mContext, 0,
				alarmIntent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) runLog.mContext.getSystemService(Context.ALARM_SERVICE);
		// Clears any alarm set with an equivalent PendingIntent, so calling init again leaves one
		// schedule rather than adding a second.
		am.cancel(sender);
		// 每5分钟通过PendingIntent执行sender，达到闹钟多长时间执行一次的目的
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, sender);
	}

	public static RunLogUtil getInstance() {
		return runLog;
	}

	public void sendOnLineLog() {
		new Thread() {
			public void run() {
				ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(20);
				// Index 0 is the top task. An empty list gives an empty string, which matches no
				// package name.
				String runningActivity = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();
				if (runningActivity.equals(mContext.getPackageName())) {
					Log.e("send on line log \n" + JSONExpand.map2JsonString(data));
					AdManager.getInstance().onLine(data);
				}
			};
		}.start();
	}

	public void cancelAlarm() {
		Log.e("calcel context ==" + mContext.toString());
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.setAction(AlarmReceiver.ACTION);
		// Built with the same receiver, action and request code 0 as in init, so it matches that
		// alarm.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}

}
