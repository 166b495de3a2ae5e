/*
 * Reads SDK settings from the application's manifest meta-data and caches most of them in static
 * fields, so the package manager is queried once per value. initSdk must be called first with a
 * non-null context; it keeps the first context and ignores later calls. When the package lookup
 * fails, getChannel returns an empty string, while getAppId, getAppKey, getLocation and getArea
 * return null. Only getAppId checks for a missing context.
 */
package com.hg.i18n.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

/**
 * 获取SDK通用信息的类, 目前支持 appId, appkey, location, channel, area
 * 
 */
public class SdkInfo {

	private static final String TAG = SdkInfo.class.getSimpleName();

	public static final String VERSION = "V2.0.0";

	private static Context context;
	/**
	 * Created eagerly, so getInstance never returns null, but the getters need the context set by
	 * initSdk.
	 */
	private static SdkInfo instance = new SdkInfo();

	/** XML_HG_APP_ID = "HIGH_APPID" **/
	private static String appId;
	private final static String XML_HG_APP_ID = "HIGH_APPID";
	/** XML_HG_APP_KEY = "HIGH_APPKEY" **/
	private static String appKey;
	private final static String XML_HG_APP_KEY = "HIGH_APPKEY";
	/** XML_HIGH_CHANNEL = "HIGH_Channel" **/
	private static String xmlChannel;
	private final static String XML_HIGH_CHANNEL = "HIGH_Channel";
	/** location: CN, or else **/
	private static String location;
	private final static String XML_HIGH_LOCATION = "HIGH_Loaction";
	/**HIGH_DEBUG true/false**/
	private final static String XML_HIGH_DEBUG = "HIGH_DEBUG";
	/** area: 国家地区 **/
	private static String area;
	private final static String XML_HIGH_AREA = "HIGH_Area";

	private SdkInfo() {
	}

	public static SdkInfo getInstance() {
		return instance;
	}

	/**
	 * 必须初始化
	 * 
	 * @param context
	 */
	public void initSdk(final Context context) {
		if (null == context) {
			Log.e(getClass().getSimpleName() + ", context is null");
			return;
		}
		// 仅初始化一次
		if (null == SdkInfo.context) {
			Log.d(getClass().getSimpleName() + ", init common sdk info");
			// Kept as passed, in a static field that nothing in this class clears or replaces.
			SdkInfo.context = context;
			Log.d(getClass().getSimpleName() + ", version: " + VERSION);
		} else {
			Log.d("SdkInfo 只初始化一次, 忽略重复调用");
		}
	}

	/**
	 * 即 HIGH_APPID
	 * 
	 * @return
	 */
	public String getAppId() {
		String result = null;
		try {
			if (null != appId) {
				result = appId;
			} else if (null == context) {
				Log.e("context is null");
			} else {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				// String.valueOf accepts non-string meta-data, such as a numeric id that the
				// manifest parser stores as an Integer. A missing key yields the text "null",
				// which is then cached.
				appId = String.valueOf(appInfo.metaData.get(XML_HG_APP_ID));
				result = appId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取 HG_APP_KEY
	 * 
	 * @return
	 */
	public String getAppKey() {
		try {
			if (null != appKey) {
				return appKey;
			}
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// getString returns null for a missing or non-string value. A null result is not
			// cached, so the next call reads the manifest again.
			appKey = appInfo.metaData.getString(XML_HG_APP_KEY);
			return appKey;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取 HIGH_Loaction
	 * 
	 * @return
	 */
	public String getLocation() {
		try {
			if (null != location) {
				return location;
			}

			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			location = appInfo.metaData.getString(XML_HIGH_LOCATION);
			return location;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取 HIGH_Channel
	 * 
	 * @return
	 */
	public String getChannel() {
		String channel = null;
		try {
			if (null != xmlChannel) {
				channel = xmlChannel;
			} else {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				// toString accepts numeric values. A missing key throws NullPointerException here,
				// and the catch below turns it into an empty channel.
				xmlChannel = appInfo.metaData.get(XML_HIGH_CHANNEL).toString();
				channel = xmlChannel;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("new version getChannelFromXML, NameNotFoundException. "
					+ e.getMessage());
			// The empty fallback is not cached, so later calls try the manifest again.
			channel = "";
		}

		return channel;
	}

	public int getRotation() {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display displayInstance = manager.getDefaultDisplay();
		// One of the Surface.ROTATION_ constants, 0 to 3, giving the default display's rotation
		// from its natural orientation.
		int rotation = displayInstance.getRotation();
		return rotation;
	}

	/** 是否开启HIGHGAME SDK调试模式 **/
	public static boolean isDebugEnable(Context context) {

		boolean debug = false;
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// getBoolean returns false when the key is absent, and the value is read fresh on
			// every call.
			debug = appInfo.metaData.getBoolean(XML_HIGH_DEBUG);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return debug;
	}
	
	/**
	 * 获取 HIGH_Area
	 * 
	 * @return
	 */
	public String getArea() {
		String result = null;
		try {
			if (null != area) {
				result = area;
			} else {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// As with the channel, a missing key throws here, and the method returns null
				// without caching.
				area = appInfo.metaData.get(XML_HIGH_AREA).toString();
				result = area;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("new version getAreaFromXML, NameNotFoundException. " + e.getMessage());
		}

		return result;
	}
}
