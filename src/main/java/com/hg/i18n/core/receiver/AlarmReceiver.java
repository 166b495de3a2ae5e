package com.hg.i18n.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hg.i18n.core.util.RunLogUtil;

/**
 * Woken by RunLogUtil's repeating alarm: sends the online log.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.hg.i18n.core.receiver.ALARM_ONLINE_LOG";

	@Override
	public void onReceive(Context context, Intent intent) {
		// RunLogUtil is null until the game's role has logged in once in this process.
		if (ACTION.equals(intent.getAction()) && RunLogUtil.getInstance() != null) {
			RunLogUtil.getInstance().sendOnLineLog();
		}
	}
}
