/*
 * The SDK's entry point: setup with a callback, and the app's id and key.
 */
package com.hg.i18n.core.iapi;

import android.content.Context;

public interface ISDKManager {
	void init(Context context, ICallback callback);

	String getAppId();

	String getAppKey();
}
