package com.hg.i18n.core.pay.product.google;

import android.os.Handler;

import com.hg.i18n.core.pay.google.util.Purchase;

/**
 * Google Play billing as the pay screens use it; each answer comes back as a message to the
 * handler given.
 */
public interface IGooglePay {
	/** 40: set up, 41: Google Play billing is not supported */
	void initGooglePay(Handler handler);

	/** 53 with the purchase, 54: failed, 55: cancelled */
	void buyIntent(Handler handler, String sdkProductId, String sdkOrderId);

	/** 48 with an owned purchase of that product, 49: none */
	void queryPurchase(Handler handler, String sdkProductId);

	/** 64 with the owned purchases, 65: none or failed */
	void queryPurchases(Handler handler);

	/** 56 with the purchase: consumed, 57 with the message: failed */
	void consumePurchase(Handler handler, Purchase purchase);

	void onDispose();
}
