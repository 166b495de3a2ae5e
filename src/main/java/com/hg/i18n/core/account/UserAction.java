package com.hg.i18n.core.account;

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

/**
 * The account server's client. Each request is the signed form post PayAction makes.
 */
public class UserAction {

	private static UserAction instance = new UserAction();

	private UserAction() {
	}

	public static UserAction getInstance() {
		return instance;
	}

	public String generatePassword(String password) {
		return Cryptography.md5(password);
	}

	/** 0 with the content: logged in, 1 with the answer (null when none came): failed */
	public void login(String userName, String password, ICallback callback) {
		TreeMap<String, Object> userData = new TreeMap<String, Object>();
		userData.put("user_name", userName);
		userData.put("password", password);
		post("/userapi/user/login", userData, 0, 1, true, callback);
	}

	/** Login without a password (flag 1: Facebook, 2: guest); answers as login. */
	public void openLogin(String userName, int flag, ICallback callback) {
		TreeMap<String, Object> userData = new TreeMap<String, Object>();
		userData.put("user_name", userName);
		userData.put("flag", flag);
		post("/userapi/user/openLogin", userData, 0, 1, true, callback);
	}

	/** 10 with the content: registered, 11 with the answer: failed */
	public void signUp(String userName, String password, ICallback callback) {
		TreeMap<String, Object> userData = new TreeMap<String, Object>();
		userData.put("user_name", userName);
		userData.put("password", password);
		post("/userapi/user/register", userData, 10, 11, true, callback);
	}

	/** 49 with the answer: the e-mail was sent, 50 with the answer: failed */
	public void forgetPwd(String email, ICallback callback) {
		TreeMap<String, Object> userData = new TreeMap<String, Object>();
		userData.put("user_name", email);
		post("/userapi/user/forgetPwd", userData, 49, 50, false, callback);
	}

	/** 32 with the answer: the guest is now that account, 33 with the answer: failed */
	public void guestBindToHighgame(String loginId, String userName, String password, ICallback callback) {
		TreeMap<String, Object> userData = new TreeMap<String, Object>();
		userData.put("login_id", loginId);
		userData.put("user_name", userName);
		userData.put("password", password);
		post("/userapi/user/guestBind", userData, 32, 33, false, callback);
	}

	/**
	 * Posts user_data with the app info, time and extra data, signed with the app key; code 0
	 * hands okCode with the answer's content (or the whole answer), anything else failCode with
	 * the answer.
	 */
	private void post(String path, TreeMap<String, Object> userData, final int okCode,
			final int failCode, final boolean passContent, final ICallback callback) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("extra_data", HttpParam.map2JsonString(HttpParam.getExtraData()));
		map.put("user_data", HttpParam.map2JsonString(userData));
		map.put("time", Time.unixTime());
		HttpParam.setAppInfo(map);
		map.put("hg_sign", SDKManager.getInstance().getAppKey());

		String sign = Cryptography.md5(HttpParam.map2HttpURL(map));

		map.remove("hg_sign");
		map.put("sign", sign);

		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + path,
				HttpParam.map2RequestParams(map), new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.d("user request fail. statusCode: " + statusCode + ", error: " + throwable);
						callback.onCallback(failCode, null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Log.d("user request fail. statusCode: " + statusCode + ", error: " + throwable);
						callback.onCallback(failCode, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d("server response: " + response);
						if (response.optInt("code", 1) == 0) {
							callback.onCallback(okCode,
									passContent ? response.optJSONObject("content") : response);
						} else {
							callback.onCallback(failCode, response);
						}
					}
				});
	}
}
