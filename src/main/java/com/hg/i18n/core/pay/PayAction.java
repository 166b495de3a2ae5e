/*
 * Posts the SDK's payment requests to the /userapi/payTotal endpoints of the location service and
 * turns each JSON reply into an ICallback result code. Each of the four methods builds the same
 * kind of parameter map. That map holds JSON strings of the given data maps and of
 * HttpParam.getExtraData(), a Unix timestamp, any request-specific fields and the app info added
 * by HttpParam.setAppInfo. The map is signed with an MD5 digest that covers the app key, then
 * posted asynchronously, and the server's "code" field picks the success or failure code.
 * PayAction is a singleton with no mutable state of its own.
 */
package com.hg.i18n.core.pay;

import android.app.Activity;

import com.hg.i18n.base.library.network.AsyncHttpClientInstance;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Cryptography;
import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Location;
import com.hg.i18n.core.util.Log;
import com.hg.i18n.core.util.Time;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayAction implements IPayAction {
	/**
	 * Log tag for the android.util.Log calls in the response handlers.
	 */
	public static String TAG = PayAction.class.getSimpleName();
	
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	public static PayAction instance = new PayAction();
	
	private PayAction() {
		
	}
	
	public static PayAction getInstance() {
		return instance;
	}
	
	@Override
	public void getPayChannels(TreeMap<String, Object> userData,
			final ICallback callback) {
		// Result codes: 51 when the server answers with code 0, and 52 for any other code, a
		// transport failure, or an exception while reading the reply.
		String time = Time.unixTime();
		
		String user_data = HttpParam.map2JsonString(userData);
		String extra_data = HttpParam.map2JsonString(HttpParam.getExtraData());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("extra_data", extra_data);
		map.put("user_data", user_data);
		map.put("time", time);
		HttpParam.setAppInfo(map);
		// The app key is added under hg_sign only so that it becomes part of the digest. It is
		// removed again before the request is built, so the key itself is never posted.
		map.put("hg_sign", SDKManager.getInstance().getAppKey());

		// Every entry in the map at this point, including time and the app info, goes into the
		// digest, so the signature only covers fields put in before this line.
		String sign = Cryptography.md5(HttpParam.map2HttpURL(map));

		// Removal must come after hashing and before map2RequestParams: doing it earlier drops the
		// key from the digest, and doing it later sends the key.
		map.remove("hg_sign");
		map.put("sign", sign);

		AsyncHttpClientInstance.post(Location.getInstance()
				.getLocationService()
				+ "/userapi/payTotal/getPayChannels",
				HttpParam.map2RequestParams(map), new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d("sign up request fail. " + "\n" + "statusCode: " + statusCode + "\n"
								+ "responseString: " + responseString + "\n" + "error: " + throwable);
						 // Transport failures reach the caller as 52 with no payload, the same as
						 // a reply that throws while being read.
						 callback.onCallback(
						 52,
						 null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.d("server response: " + response);
						try {

							// A reply without a code field falls back to 1 and counts as a
							// failure. A null response makes optInt throw, and the catch turns
							// that into 52 with null.
							int ret = response.optInt("code", 1);
							if (ret == 0) {
								 callback.onCallback(51, response);
							}
							else {
								 callback.onCallback(52, response);
							}
						} catch (Exception e) {
							android.util.Log.d(TAG,
									"sign up parse server json data exception, error="
											+ e.getMessage());
							e.printStackTrace();
							 callback.onCallback(52,
							 null);
						}
					}
				});
	}

	@Override
	public void getOrderNo(TreeMap<String, Object> userData,
			TreeMap<String, Object> orderData, String payType,
			final ICallback callback) {

		// Signed the same way as getPayChannels, with order_data and the payment type added. It
		// answers 38 when the server returns code 0, and 39 otherwise, including transport and
		// parse failures.
		String time = Time.unixTime();
		String user_data = HttpParam.map2JsonString(userData);
		String order_data = HttpParam.map2JsonString(orderData);
		String extra_data = HttpParam.map2JsonString(HttpParam.getExtraData());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("extra_data", extra_data);
		map.put("order_data", order_data);
		map.put("user_data", user_data);
		map.put("time", time);
		map.put("type", payType);                                                                                       
		HttpParam.setAppInfo(map);
		map.put("hg_sign", SDKManager.getInstance().getAppKey());

		String sign = Cryptography.md5(HttpParam.map2HttpURL(map));

		map.remove("hg_sign");
		map.put("sign", sign);
		
		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + "/userapi/payTotal/makeOrder",
				HttpParam.map2RequestParams(map), new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.d("sign up request fail. " + "\n" + "statusCode: " + statusCode + "\n"
								+ "responseString: " + responseString + "\n" + "error: " + throwable);
						 callback.onCallback(39, null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d("server response: " + response);
						try {
							int ret = response.optInt("code", 1);
							if (ret == 0) {
								callback.onCallback(38, response);
							} else {
								 callback.onCallback(39, response);
							}
						} catch (Exception e) {
							Log.d("sign up parse server json data exception, " + "error=" + e.getMessage());
							e.printStackTrace();
							 callback.onCallback(39, null);
						}
					}
				});
	}

	@Override
	public void onGooglePlaySuccess(Activity activity, String sdkOrderId,
			TreeMap<String, Object> userData,TreeMap<String, Object> orderData,
			TreeMap<String, Object> googleData,final ICallback callback) {
		
		// Reports a finished Google Play purchase: the Google data map and the SDK order id are
		// signed along with the user and order data. The result is 32 for server code 0 and 33 for
		// every other outcome.
		String time = Time.unixTime();

		String user_data = HttpParam.map2JsonString(userData);
		String order_data = HttpParam.map2JsonString(orderData);
		String extra_data = HttpParam.map2JsonString(HttpParam.getExtraData());
		String  google_data  = HttpParam.map2JsonString(googleData);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("extra_data", extra_data);
		map.put("order_data", order_data);
		map.put("user_data", user_data);
		map.put("google_data", google_data);
		map.put("time", time);
		map.put("sdk_order_id", sdkOrderId);

		HttpParam.setAppInfo(map);
		map.put("hg_sign", SDKManager.getInstance().getAppKey());

		String sign = Cryptography.md5(HttpParam.map2HttpURL(map));

		map.remove("hg_sign");
		map.put("sign", sign);
		
		
		AsyncHttpClientInstance.post(Location.getInstance().getLocationService()
				+ "/userapi/payTotal/googleWalletPay",
				HttpParam.map2RequestParams(map), new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.d("sign up request fail. " + "\n" + "statusCode: " + statusCode + "\n"
								+ "responseString: " + responseString + "\n" + "error: " + throwable);
						callback.onCallback(33,
						 null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.d("server response: " + response);
						try {

							int ret = response.optInt("code", 1);
							if (ret == 0) {
								 callback.onCallback(32, response);
							}
							else {
								 callback.onCallback(33,
								 response);
							}
						} catch (Exception e) {
							android.util.Log.d(TAG,
									"sign up parse server json data exception, error="
											+ e.getMessage());
							e.printStackTrace();
							 callback.onCallback(33,
							 null);
						}
					}
				});
	}

	@Override
	public void googlePlayRepay(String sdkOrderId,
			TreeMap<String, Object> appData, TreeMap<String, Object> roleData,
			TreeMap<String, Object> productData, final ICallback callback) {
		
		// Same fields and signing as onGooglePlaySuccess but posted to googleWalletRepay. appData
		// is sent as user_data, roleData as order_data and productData as google_data.
		String time = Time.unixTime();

		String user_data = HttpParam.map2JsonString(appData);
		String order_data = HttpParam.map2JsonString(roleData);
		String extra_data = HttpParam.map2JsonString(HttpParam.getExtraData());
		String  google_data  = HttpParam.map2JsonString(productData);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("extra_data", extra_data);
		map.put("order_data", order_data);
		map.put("user_data", user_data);
		map.put("google_data", google_data);
		map.put("time", time);
		map.put("sdk_order_id", sdkOrderId);

		HttpParam.setAppInfo(map);
		map.put("hg_sign", SDKManager.getInstance().getAppKey());

		String sign = Cryptography.md5(HttpParam.map2HttpURL(map));

		map.remove("hg_sign");
		map.put("sign", sign);
		
		
		AsyncHttpClientInstance.post(Location.getInstance().getLocationService()
				+ "/userapi/payTotal/googleWalletRepay",
				HttpParam.map2RequestParams(map), new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						android.util.Log.d(TAG,"sign up request fail. " + "\n" + "statusCode: " + statusCode + "\n"
								+ "responseString: " + responseString + "\n" + "error: " + throwable);
						callback.onCallback(33,
						 null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						android.util.Log.d(TAG,"server response: " + response);
						try {

							// This endpoint has a third outcome: code 0 gives 32 with the
							// response, and code 2 gives 37 with no data. Any other code, a failed
							// request or a parse error gives 33.
							int ret = response.optInt("code", 1);
							if (ret == 0) {
								 callback.onCallback(32, response);
							}else if (ret == 2) {
								 callback.onCallback(37, null);
							}
							else {
								 callback.onCallback(33,
								 response);
							}
						} catch (Exception e) {
							android.util.Log.d(TAG,
									"sign up parse server json data exception, error="
											+ e.getMessage());
							e.printStackTrace();
							 callback.onCallback(33,
							 null);
						}
					}
				});
		
	}

}
