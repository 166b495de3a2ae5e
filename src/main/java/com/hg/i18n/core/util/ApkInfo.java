/*
 * Reads the app's package name and version name from a context.
 */
package com.hg.i18n.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfo {

	public static String getApkPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The versionName, or "" when the package can't be read.
	 */
	public static String getApkVersion(Context context) {
		// When the package can't be found, this returns an empty string instead of throwing.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
