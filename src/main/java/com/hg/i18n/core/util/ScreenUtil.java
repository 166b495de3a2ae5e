/*
 * Keeps the pixel size and orientation of the last activity given to init, in one shared instance.
 */
package com.hg.i18n.core.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display's size and orientation, as the SDK's screens last saw them.
 */
public class ScreenUtil {

	private static ScreenUtil instance = new ScreenUtil();

	private int width;
	private int height;
	private int orientation;

	private ScreenUtil() {
	}

	/**
	 * Each call overwrites the values from the previous activity.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		instance.width = dm.widthPixels;
		instance.height = dm.heightPixels;
		instance.orientation = activity.getResources().getConfiguration().orientation;
	}

	public static ScreenUtil getInstance() {
		return instance;
	}

	/**
	 * Only the stored orientation changes here; width and height keep the values read by init.
	 */
	public void setOrientation(Activity activity, int orientation) {
		this.orientation = orientation;
	}
}
