/*
 * Holds the application context statically and answers device questions from it. Ids, the device
 * name and the host IP come from AdManager, while the Wi-Fi address, MAC and screen size are read
 * here from system services. init must run before any getter, because each getter reads the static
 * context.
 */
package com.hg.i18n.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.hg.i18n.ad.library.AdManager;

/**
 * The device's facts, read once init has been given the application context.
 */
public class DeviceInfo {

	private static DeviceInfo instance = new DeviceInfo();
	/**
	 * The field is static so that the static getScreenSize can use it too, and it stays null until
	 * init runs.
	 */
	private static Context context;

	private DeviceInfo() {
	}

	public static void init(Context context) {
		DeviceInfo.context = context;
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	public String getDeviceUUID() {
		return AdManager.getInstance().getDeviceUUID(context);
	}

	public String getIMEI() {
		return AdManager.getInstance().getImei(context);
	}

	public String getAndroidId() {
		return AdManager.getInstance().getAndroidId(context);
	}

	public String getDeviceName() {
		return AdManager.getInstance().getDeviceName();
	}

	public String getHostIP() {
		return AdManager.getInstance().getHostIP();
	}

	/**
	 * The Wi-Fi address in dotted form, "" without Wi-Fi.
	 */
	public String getLocalIpAddress() {
		WifiInfo info = getWifiInfo();
		if (info == null) {
			return "";
		}
		int ip = info.getIpAddress();
		// The int holds the first octet in its lowest byte, so the bytes are read from low to
		// high: 0x0100A8C0 gives 192.168.0.1. The mask drops the sign that >> carries over.
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	public String getMACAddress() {
		WifiInfo info = getWifiInfo();
		// Either no Wi-Fi info or no MAC address gives an empty string.
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	private WifiInfo getWifiInfo() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service gives null, which both callers turn into an empty string.
		return wifi == null ? null : wifi.getConnectionInfo();
	}

	/**
	 * "WIDTHxHEIGHT" in pixels.
	 */
	public static String getScreenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}
