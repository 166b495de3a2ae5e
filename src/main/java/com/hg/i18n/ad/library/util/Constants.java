package com.hg.i18n.ad.library.util;

public class Constants {

	/** The key that signs each log: sign = md5(time + type + key). */
	public static final String key = "hg-datacount-key";

	/**
	 * The log endpoint. The real host is not known here: this is the stand-in server on this
	 * machine (see README).
	 */
	public static final String DATA_COUNT = "http://localhost:8090/datacount";
}
