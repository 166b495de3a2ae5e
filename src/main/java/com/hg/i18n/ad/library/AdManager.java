/*
 * Reports app, account and in-game events along two paths. sendLog posts each event as a signed
 * form to a fixed collection URL. Separately, AppsFlyer, Google Analytics, Facebook and Chartboost
 * each get their own calls. onOpenApp has to run first: it reads the appsflyer_key,
 * google_analytics_id and chartboost_id string resources into fields that the other methods test.
 * Until then those fields are null and the third-party branches are skipped. The Activity
 * lifecycle methods forward to Chartboost and to Facebook app activation, and one lazily built
 * tracker is cached for Google Analytics hits.
 */
package com.hg.i18n.ad.library;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hg.i18n.ad.library.util.Constants;
import com.hg.i18n.base.library.json.JSONExpand;
import com.hg.i18n.base.library.network.AsyncHttpClientInstance;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AdManager {
	private static AdManager adManager = null;
	private String mobileappKeyId;
	private String appsKeyId;
	private String appmaId;
	private String inMobiId;
	private String perforMadCodeId;
	private String adberId;
	private String tapjoyId;
	private String googleAnalyticsId;
	private String chartboostId;
	private Tracker t;

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Trackers are cached by name, but getTracker only ever reads and fills APP_TRACKER, so at
	 * most one tracker is built per manager.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	private AdManager() {
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static AdManager getInstance() {
		if (adManager == null) {
			adManager = new AdManager();
		}

		return adManager;
	}


	/**
	 *  install application
	 */
    public void onInstall(Context context,String optionsStr) {
		// A TreeMap keeps the keys in alphabetical order (android_id, device_id, device_name,
		// imei, ...) when the map is iterated for the JSON data field.
		Map<String,Object> map = new TreeMap<String,Object>();
		map.put("package_name", context.getPackageName());
		// The identifier helpers are given the application context rather than the caller's
		// context.
		map.put("device_id", getDeviceUUID(context.getApplicationContext()));
		map.put("system_version", Build.VERSION.RELEASE);
		map.put("device_name", getDeviceName());
		// getHostIP returns null when no non-loopback address is found, so ip_addr can hold a null
		// value.
		map.put("ip_addr", getHostIP());
		map.put("imei", getImei(context.getApplicationContext()));
		map.put("android_id", getAndroidId(context.getApplicationContext()));
		// The caller's options string is stored unchanged as the referrer.
		map.put("referrer", optionsStr);

		sendLog("install_app", map);
	}

	public void onOpenApp(Activity activity, Map map) {
		sendLog("open_app", map);

		// Facebook has to be initialized before the AppEventsLogger calls in onPay, onStop and
		// onResume.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
		}

		// Each key looked up in this method must exist as a string resource, because getStringById
		// throws for a missing name. An empty value is the way to switch a service off.
		appsKeyId = getStringById(activity, "appsflyer_key");
		if (!isEmpty(appsKeyId)) {
			AppsFlyerLib.setAppsFlyerKey(getStringById(activity, "appsflyer_key"));
			AppsFlyerLib.setCurrencyCode(getStringById(activity,"currency_code"));
			// Tells AppsFlyer it may fall back to plain HTTP when sending.
			AppsFlyerLib.setUseHTTPFalback(true);
			AppsFlyerLib.sendTracking(activity.getApplicationContext());
		}


		googleAnalyticsId = getStringById(activity, "google_analytics_id");
		if (!isEmpty(googleAnalyticsId)) {
			// Without a google_analytics_id, no tracker is built and every later Google Analytics
			// branch is skipped.
			t = getTracker(activity.getApplicationContext());
			// Advertising-id collection stays off, while uncaught exceptions are reported as
			// Analytics hits.
			t.enableAdvertisingIdCollection(false);
			t.enableExceptionReporting(true);
		}

		chartboostId = getStringById(activity, "chartboost_id");
		if (!isEmpty(chartboostId)) {
			// Chartboost is started with the id and key resources, and only then is its onCreate
			// hook called for this activity.
			Chartboost.startWithAppId(activity, getStringById(activity, "chartboost_id"), getStringById(activity, "chartboost_key"));
			Chartboost.onCreate(activity);
		}
	}


	/**
	 *  online
	 */
	public void onLine(Map map) {
		sendLog("online", map);
	}


	/**
	 *  quit game
	 */
	public void onQuitGame(Map map) {

	}


	/**
	 *  login
	 *
	 */
	public void onLogin(Activity activity,Map map) {
		// The enter_plat event is posted whether or not any third-party service is configured.
		sendLog("enter_plat", map);

		if(!isEmpty(appsKeyId)){
			// The login event is sent to AppsFlyer with an empty value.
			AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(), "login", "");
		}

		if(!isEmpty(googleAnalyticsId)){
			t = getTracker(activity.getApplicationContext());
			t.send(new HitBuilders.EventBuilder().setCategory("Login").setAction("User Sign In").build());
		}
	}

	public void bindHighGame(Map map) {

	}


	public void bindFacebook(Map map) {

	}


	/**
	 *  register
	 *
	 */
	public void onRegister(Activity activity,Map map) {
		// Unlike onLogin, registration sends nothing through sendLog; it only reaches AppsFlyer
		// and Analytics.
		if (!isEmpty(appsKeyId)) {
			AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(),"registration","");
		}
		if (!isEmpty(googleAnalyticsId)) {
			t = getTracker(activity.getApplicationContext());
			t.send(new HitBuilders.EventBuilder().setCategory("Register").setAction("User Register").build());
		}
	}


	/**
	 *  get  back password
	 *
	 */
	public void onSendForgetPwdEmail(Map map) {

	}


	/**
	 *  pay
	 *
	 */
	public void onPay(Activity activity,String price) {
		if (!isEmpty(appsKeyId)) {
			AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(), "purchase", price);
		}
		// If price does not parse, for example "abc", c stays 0 and Facebook records a purchase of
		// 0. AppsFlyer has already received the raw string.
		double c = 0;
		try{
			c = Double.valueOf(price);
		}catch (Exception e){
			e.printStackTrace();
		}
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		// Currency.getInstance throws IllegalArgumentException unless currency_code is an ISO 4217
		// code such as "USD". This Facebook call runs even when no other service is configured.
		logger.logPurchase(BigDecimal.valueOf(c), Currency.getInstance(getStringById(activity,"currency_code")));
	}


	public void onStart(Activity activity) {
		if (!isEmpty(chartboostId)) {
			Chartboost.onStart(activity);
		}
	}


	public void onStop(Activity activity) {
		// deactivateApp here pairs with activateApp in onResume, so Facebook sees foreground
		// sessions.
		AppEventsLogger.deactivateApp(activity.getApplicationContext());
		if(!isEmpty(chartboostId)){
			Chartboost.onStop(activity);
		}
	}


	public void onPause(Activity activity) {
		if (!isEmpty(chartboostId)) {
			Chartboost.onPause(activity);
		}
	}


	public void onResume(Activity activity) {
		AppEventsLogger.activateApp(activity.getApplicationContext());
		if(!isEmpty(chartboostId)){
			Chartboost.onResume(activity);
		}
	}


	/**
	 * Returns true when Chartboost is not configured; otherwise it returns whatever
	 * Chartboost.onBackPressed reports.
	 */
	public boolean onBackPressed() {
		if(!isEmpty(chartboostId)){
			return Chartboost.onBackPressed();
		}else{
			return true;
		}
	}

	/**
	 * Tracking cash transaction for Google Play Billing
	 */
	public void onGooglePay(Activity activity, String productID, String transactionID, String productName, String categoryID, double priceV, long quantity){
		if(!isEmpty(googleAnalyticsId))
		{
			// Revenue is unit price times quantity. For example, 2.5 × 4 gives 10.0. Tax and
			// shipping are always sent as 0.
			double totalV=priceV*quantity;

			t = getTracker(activity.getApplicationContext());

			// The transaction hit and the item hit below carry the same transactionID, which is
			// how Analytics joins the item to its transaction.
			t.send(new HitBuilders.TransactionBuilder()
							.setTransactionId(transactionID)
							.setAffiliation("HighGame")
							.setRevenue(totalV)
							.setTax(0)
							.setShipping(0)
							.setCurrencyCode(getStringById(activity,"currency_code"))
							.build());

			t.send(new HitBuilders.ItemBuilder()
							.setTransactionId(transactionID)
							.setName(productName)
							.setSku(productID)
							.setCategory(categoryID)
							.setPrice(priceV)
							.setQuantity(quantity)
							.setCurrencyCode(getStringById(activity,"currency_code"))
							.build()
			);
		}

	}

	public void openPage(Activity activity, Map map){
		if (!isEmpty(googleAnalyticsId)) {
			t = getTracker(activity.getApplicationContext());
			// The screen name is the activity's simple class name, so two activities with the same
			// simple name report as one screen.
			t.setScreenName(activity.getClass().getSimpleName());
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public void closePage(Activity activity, Map map){

	}

	public void createRole(Map map) {
		sendLog("create_role", map);
	}

	public void onLoginGame(Map map) {
		sendLog("enter_server", map);
	}

	public void onLevelUp(Map map) {
		sendLog("levelup",map);
	}



    /**
     *
	 * view
     */
    public void onIntoActivity(Map map) {
		sendLog("into_activity", map);
	}

	public void onShareMessage(Map map) {
		sendLog("share_message", map);
	}

	public void onInviteMessage(Map map) {
		sendLog("inivte_message", map);
	}

	public void onReceiveGift(Map map) {
		sendLog("receive_gift", map);
	}

	/**
	 * Synchronized, so concurrent first calls still store a single tracker. The tracker id is read
	 * from the google_analytics_id resource of the given context.
	 */
	synchronized public Tracker getTracker(Context context) {

		if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
			Tracker t = GoogleAnalytics.getInstance(context).newTracker(getStringById(context, "google_analytics_id"));
			mTrackers.put(TrackerName.APP_TRACKER, t);
		}

		return mTrackers.get(TrackerName.APP_TRACKER);
	}


	protected void sendLog(String eventType, Map eventData) {
		RequestParams params = new RequestParams();
		// The timestamp is in whole seconds; for example, 1700000000123 ms becomes "1700000000".
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("type", eventType);
		params.put("data", JSONExpand.map2JsonString(eventData));
		// sign is the MD5 hex of the seconds timestamp, the event type and Constants.key, joined
		// in that order. For that reason the same time string is sent in the time field.
		params.put("sign", md5Encode(time + eventType + Constants.key));
		params.put("time", time);

		// The handler overrides nothing, so both the response and any failure are ignored.
		AsyncHttpClientInstance.post(Constants.DATA_COUNT, params,new AsyncHttpResponseHandler() {});
	}

	protected String md5Encode(String text) {

		try {
			// If MD5 is unavailable, the catch below makes the method return "".
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			byte[] bytes = digest.digest(text.getBytes());
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < bytes.length; ++i) {
				// Masking turns the signed byte into 0..255. Values below 16 get a leading 0, so
				// byte 0x0A becomes "0a" and the result is always 32 hex characters.
				int j = bytes[i] & 0XFF;
				if (j < 16)
					hex.append(0);
				hex.append(Integer.toHexString(j));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * get   string from res
	 */
	protected String getStringById(Context activity, String id) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return activity.getString(activity.getResources().getIdentifier(id, "string", activity.getPackageName()));
	}

	/**
	 * Treats null and "" alike; whitespace counts as non-empty.
	 */
	protected boolean isEmpty(String s) {
		return (s == null || "".equals(s));
	}

	public String getDeviceUUID(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceUUID = null;
		if (tm != null) {
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null id into the text "null", so missing values still
			// hash.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the Android id hash. The low 64 bits combine the device
			// id hash, shifted up 32 bits, with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceUUID = deviceUuid.toString();
		} else {
			final String androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			// Without a telephony service, both halves of the UUID come only from the Android id
			// hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) androidId.hashCode() << 32) | androidId.hashCode());
			deviceUUID = deviceUuid.toString();
		}
		return deviceUUID;
	}

	public String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null ? tm.getDeviceId() : "";
	}

	public String getAndroidId(Context context) {
		String androidId = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv6. It
	 * returns null when there is none or when any exception is thrown.
	 */
	public String getHostIP() {

		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					// first address that is not a loopback one
					if (!ia.isLoopbackAddress()) {
						return ia.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		} catch (Exception e) {
		}
		return null;
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// startsWith is case-sensitive. With manufacturer "Maker", model "Maker One" stays "Maker
		// One", and model "One" becomes "Maker One".
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

}
