package com.hg.i18n.core.util;

/**
 * The SDK's log: android.util.Log under one tag, written only while enabled.
 */
public class Log {

	private static final String TAG = "HIGHGAME";

	private static boolean enabled = false;

	public static void enableLog() {
		enabled = true;
	}

	public static void disableLog() {
		enabled = false;
	}

	public static void d(String msg) {
		if (enabled)
			android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (enabled)
			android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		if (enabled)
			android.util.Log.e(TAG, msg);
	}
}
