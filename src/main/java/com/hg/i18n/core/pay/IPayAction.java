package com.hg.i18n.core.pay;

import android.app.Activity;

import com.hg.i18n.core.iapi.ICallback;

import java.util.TreeMap;

/**
 * The pay server's client.
 */
public interface IPayAction {
	/** 51: the channels, 52: failed */
	void getPayChannels(TreeMap<String, Object> userData, ICallback callback);

	/** 38: the order number, 39: failed */
	void getOrderNo(TreeMap<String, Object> userData, TreeMap<String, Object> orderData,
			String payType, ICallback callback);

	/** 32: paid, 33: failed */
	void onGooglePlaySuccess(Activity activity, String sdkOrderId, TreeMap<String, Object> userData,
			TreeMap<String, Object> orderData, TreeMap<String, Object> googleData, ICallback callback);

	/** 32: paid, 37: already delivered, 33: failed */
	void googlePlayRepay(String sdkOrderId, TreeMap<String, Object> appData,
			TreeMap<String, Object> roleData, TreeMap<String, Object> productData, ICallback callback);
}
