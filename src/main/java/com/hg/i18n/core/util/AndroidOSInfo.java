/*
 * Static helpers that report the running Android platform version, both as the numeric API level
 * and as the release string.
 */
package com.hg.i18n.core.util;

import android.os.Build;

public class AndroidOSInfo {

	/**
	 * 获取系统的API级别（Build.VERSION.SDK_INT）<br/>
	 * 用于判断Android系统的新功能支持情况
	 * @return API级别
	 */
	public static int getAndroidSDKInt(){
		return Build.VERSION.SDK_INT;
	}
	
	public static String getAndroidVersion(){
		return Build.VERSION.RELEASE;
	}
}
