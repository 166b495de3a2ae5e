// Stand-in for the Play billing helper's IabHelper, with no Play store behind it: setup succeeds,
// nothing is owned at first, and a purchase answers unpaid (response 6, no Purchase). Only a
// test's own call to payNextPurchase() makes the next purchase paid; a paid purchase is owned
// (in memory, for the process) until it is consumed.
package com.hg.i18n.core.pay.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private static final String TAG = "IabHelper";

    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static boolean sPayNext;

    private boolean mDebugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context) {
    }

    // Only a test's own call may set it: the next purchase (one only) is paid.
    public static synchronized void payNextPurchase() {
        sPayNext = true;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("startSetup");
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful (billing stand-in)"));
    }

    // No Play store activity is ever started, so there is no result to handle.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = takePayment(sku, extraData);
        if (purchase == null) {
            logDebug("purchase not paid: " + sku);
            listener.onIabPurchaseFinished(
                    new IabResult(RESULT_ERROR, "Purchase not paid (billing stand-in)"), null);
        } else {
            logDebug("purchase paid: " + purchase.getOriginalJson());
            listener.onIabPurchaseFinished(
                    new IabResult(RESULT_OK, "Purchase successful (billing stand-in)"), purchase);
        }
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus)
            throws IabException {
        return owned();
    }

    public void queryInventoryAsync(boolean querySkuDetails,
            QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(
                new IabResult(RESULT_OK, "Inventory refresh successful (billing stand-in)"), owned());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned;
        synchronized (IabHelper.class) {
            owned = sOwned.remove(purchase);
        }
        if (owned) {
            logDebug("consumed: " + purchase.getSku());
            listener.onConsumeFinished(purchase,
                    new IabResult(RESULT_OK, "Successful consume (billing stand-in)"));
        } else {
            listener.onConsumeFinished(purchase,
                    new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned (billing stand-in)"));
        }
    }

    public void dispose() {
    }

    // A Purchase, now owned, if this purchase is to be paid; otherwise null.
    private static synchronized Purchase takePayment(String sku, String developerPayload) {
        if (!sPayNext) {
            return null;
        }
        sPayNext = false;
        Purchase purchase = new Purchase(sku, developerPayload);
        sOwned.add(purchase);
        return purchase;
    }

    private static synchronized Inventory owned() {
        return new Inventory(sOwned);
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
