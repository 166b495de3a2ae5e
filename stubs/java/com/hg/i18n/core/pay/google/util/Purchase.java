// Stand-in for the Play billing helper's Purchase: a purchase the stand-in IabHelper made, with
// a receipt (originalJson) generated for it and a signature derived from that receipt.
package com.hg.i18n.core.pay.google.util;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Purchase {
    private static final AtomicLong sOrderCount = new AtomicLong();

    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        String orderId = "GPA.STANDIN-" + sOrderCount.incrementAndGet();
        mOriginalJson = "{\"orderId\":" + JSONObject.quote(orderId)
                + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"developerPayload\":" + JSONObject.quote(developerPayload)
                + ",\"purchaseToken\":" + JSONObject.quote(UUID.randomUUID().toString()) + "}";
        mSignature = sign(mOriginalJson);
    }

    // Base64 of the SHA-256 of the receipt: not a real Play signature.
    private static String sign(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.encode(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
