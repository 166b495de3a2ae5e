package com.hg.i18n.core.pay;

import android.content.Context;

import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.ui.PayActivityContainer;

import java.util.TreeMap;

/**
 * Keeps the player's and the order's parameters while the pay screens are open.
 */
public class PayManager {

	private static PayManager instance = new PayManager();

	private TreeMap<String, Object> userParams;
	private TreeMap<String, Object> orderParams;

	private PayManager() {
	}

	public static PayManager getInstance() {
		return instance;
	}

	/**
	 * Opens the pay screens for the action (ActionType.PAY_LIST: the channel list,
	 * ActionType.PAY_WEB: web pay).
	 */
	public void invokePay(Context context, int action, TreeMap<String, Object> userParams,
			TreeMap<String, Object> orderParams, ICallback callback) {
		this.userParams = userParams;
		this.orderParams = orderParams;
		PayActivityContainer.invokeAction(context, action, null, callback);
	}

	public TreeMap<String, Object> getUserParams() {
		return userParams;
	}

	public TreeMap<String, Object> getOrderParams() {
		return orderParams;
	}
}
