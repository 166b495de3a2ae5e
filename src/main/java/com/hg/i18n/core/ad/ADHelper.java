package com.hg.i18n.core.ad;

import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.util.HttpParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the maps that go with each event the SDK logs. Each call gives a new map that the
 * caller may add to.
 */
public class ADHelper {

	/**
	 * The app's id, channel, location and area, as HttpParam.setAppInfo puts them.
	 */
	public static Map<String, Object> getAppInfo() {
		Map<String, Object> info = new HashMap<String, Object>();
		HttpParam.setAppInfo(info);
		return info;
	}

	public static Map<String, Object> getDeviceInfo() {
		SDKManager sdk = SDKManager.getInstance();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("device_id", sdk.getDeviceId());
		info.put("imei", sdk.getIMEI());
		info.put("android_id", sdk.getAndroidId());
		info.put("advertising_id", sdk.getAdvertisingId());
		info.put("device_name", sdk.getDeviceName());
		info.put("os_version", sdk.getAndroidVersion());
		info.put("sdk_level", sdk.getAndroidSDKLevel());
		info.put("ip", sdk.getHostIP());
		info.put("mac", sdk.getMACAddress());
		info.put("screen_size", sdk.getScreenSize());
		info.put("package_name", sdk.getApkPackageName());
		info.put("apk_version", sdk.getApkVersion());
		info.put("sdk_version", sdk.getSdkVersion());
		return info;
	}
}
