package com.hg.i18n.core.util;

public class Time {

	/**
	 * Seconds since the epoch, as the server's "time" parameter.
	 */
	public static String unixTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
