/*
 * Loads the service's Facebook login or bind page in a WebView by POSTing app, channel, location
 * and extra data. The page reports back by calling onCallback through a JavaScript bridge named
 * "oauth". The bridge only acts when the current page has the same scheme, host and port as the
 * location service. currentPageUrl, used for that check, is updated by the WebViewClient when a
 * page starts, finishes or changes history. On success the user is stored, the result and ad
 * events are reported and the activity closes; on failure a toast is shown and the main-thread
 * handler clears cookies and posts the same form again. The "is_bind" extra chooses between bind
 * and login throughout.
 */
package com.hg.i18n.core.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Location;
import com.hg.i18n.core.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class FacebookFragment extends BaseFragment {

	private WebView mWebView;
	/**
	 * url and postData are kept in fields so the handler can repeat exactly the first request.
	 */
	private String url = "";
	private String openId = "";
	private String postData = "";
	/**
	 * volatile because WebViewClient callbacks write it on the UI thread, while the bridge method
	 * reads it on the thread WebView uses for JavaScript calls.
	 */
	private volatile String currentPageUrl = "";

	/**
	 * A null or empty page URL never matches. Hosts and schemes compare without case. Uri.getPort
	 * returns -1 when no port is written, so a URL that spells out the default port does not match
	 * one that omits it.
	 */
	private boolean isServicePage(String pageUrl) {
		if (pageUrl == null || pageUrl.length() == 0) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri service = Uri.parse(Location.getInstance().getLocationService());
		return service.getHost() != null
				&& service.getHost().equalsIgnoreCase(page.getHost())
				&& service.getScheme() != null
				&& service.getScheme().equalsIgnoreCase(page.getScheme())
				&& service.getPort() == page.getPort();
	}

	/**
	 * The retry goes through a main-looper handler because onCallback runs off the UI thread and
	 * WebView methods must be called on it. Message 11 is the only one handled.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				clearCookie();
				mWebView.postUrl(url,
						EncodingUtils.getBytes(postData, "utf-8"));
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				getResId("hg_fragment_webview", "layout"), container, false);
		mWebView = view.findViewById(getResId("hg_fragment_webview"));
		WebSettings settings = mWebView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.requestFocusFromTouch();
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new BaseWebViewClient());
		mWebView.setWebChromeClient(new BaseWebChromeClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Page script can reach this fragment's @JavascriptInterface methods as window.oauth.
		mWebView.addJavascriptInterface(this, "oauth");

		// Bind mode takes the openid from the user_name of the stored user and posts it to the
		// bind path.
		if (getExtra().getBoolean("is_bind")) {
			openId = UserManager.getInstance().getStoredUserInfo(activity)
					.get("user_name").toString();
			url = Location.getInstance().getLocationService() + "/Userapi/fb/bind";
			// Only openid and extra_data are URL-encoded; the other values are inserted as they
			// are.
			postData = "openid=" + Uri.encode(openId) + "&hg_app_id="
					+ SDKManager.getInstance().getAppId() + "&hg_channel="
					+ SDKManager.getInstance().getChannel()
					+ "&comfrom=android&l="
					+ Location.getInstance().getLocation() + "&area="
					+ Location.getInstance().getArea() + "&extra_data="
					+ Uri.encode(HttpParam.map2JsonString(HttpParam.getExtraData()));

		} else {
			url = Location.getInstance().getLocationService() + "/Userapi/fb";
			// Login mode sends the device id in place of an openid.
			postData = "hg_app_id=" + SDKManager.getInstance().getAppId()
					+ "&hg_channel=" + SDKManager.getInstance().getChannel()
					+ "&device_id="
					+ SDKManager.getInstance().getDeviceId()
					+ "&comfrom=android&l="
					+ Location.getInstance().getLocation() + "&area="
					+ Location.getInstance().getArea() + "&extra_data="
					+ Uri.encode(HttpParam.map2JsonString(HttpParam.getExtraData()));
		}

		// Cookies are cleared before every post, so the page starts without a session left from an
		// earlier attempt.
		clearCookie();
		mWebView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));

		return view;
	}

	@JavascriptInterface
	public void onCallback(int code, String json) {
		Log.e("code=" + code);
		// Calls made while a page from another origin is showing are logged and dropped, and the
		// dialog stays as it is.
		if (!isServicePage(currentPageUrl)) {
			Log.e("callback ignored from page: " + currentPageUrl);
			return;
		}
		dismissDialog();
		try {
			// Unparseable JSON falls to the catch, which shows the parse-failure toast.
			JSONObject myJson = new JSONObject(json);
			if (code == 0) {
				Log.i("get sign up user name, password success");
				UserInfo userInfo = new UserInfo();
				// The content field holds the token. It is stored as the access token and renamed
				// to authorize_code in the JSON handed to the caller.
				userInfo.setAccessToken(myJson.optString("content"));
				userInfo.setUserName(myJson.optString("facebook_id"));
				userInfo.setFlag(1);
				userInfo.setStatus(16);
				userInfo.setType(myJson.optInt("type"));
				userInfo.setUid(myJson.optString("user_id"));
				UserManager.getInstance().storeUserInfo(activity, userInfo);
				myJson.put("authorize_code", myJson.optString("content"));
				myJson.remove("content");
				callback.onCallback(0, myJson);

				Map<String, Object> user_data = new HashMap<String, Object>();
				user_data.put("user_id", userInfo.getUid());
				user_data.put("type", userInfo.getType());
				Map<String, Object> param = ADHelper.getAppInfo();
				// In bind mode, login_id is added and the bind event is reported before the login
				// event. Both calls use the same param map, and user_data and extra_data are put
				// again below.
				if (getExtra().getBoolean("is_bind")) {
					user_data.put("login_id", openId);
					param.put("user_data", user_data);
					param.put("extra_data", ADHelper.getDeviceInfo());
					AdManager.getInstance().bindFacebook(param);
				}
				param.put("extra_data", ADHelper.getDeviceInfo());
				param.put("user_data", user_data);
				AdManager.getInstance().onLogin(activity, param);

				activity.finish();
			} else {
				// Without a msg field a generic toast is shown, worded for bind or for login;
				// otherwise the server's msg is shown.
				if (getExtra().getBoolean("is_bind")) {
					if (!myJson.has("msg")) {
						showToast(getResString("hg_bind_web_bind_fail"));
					} else {
						showToast(myJson.optString("msg"));
					}
				} else {
					if (!myJson.has("msg")) {
						showToast(getResString("hg_login_fb_web_login_fail"));
					} else {
						showToast(myJson.optString("msg"));
					}
				}
				// Posting the form again reloads the start page so the user can retry.
				handler.sendEmptyMessage(11);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getResString("hg_explain_json_fail"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		titleBar.showBackButton();
		titleBar.setTitleText(getResString("hg_login_fb_web_text"));
	}

	private void clearCookie() {
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	// 自定义WebViewClient, 在该类中处理url请求, 进行自定的处理
	class BaseWebViewClient extends WebViewClient {
		/**
		 * Every link is loaded in this same WebView and true is returned, so navigation stays
		 * inside the fragment.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 所有的链接url都自行对其请求处理
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The URL is recorded as soon as loading starts, so the bridge check follows the page
			// now being shown.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
			showDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			currentPageUrl = url;
			super.onPageFinished(view, url);
			dismissDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Load errors only close the dialog and log; no retry is made.
			dismissDialog();
			Log.e("load fail, error=" + description);
		};

		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			currentPageUrl = url;
			super.doUpdateVisitedHistory(view, url, isReload);
		};

		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		};

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The default WebViewClient handling cancels the load; the dialog is then closed and
			// the error logged.
			super.onReceivedSslError(view, handler, error);
			dismissDialog();
			Log.e("load ssl fail, error=" + error.toString());
		}
	}

	// 自定义WebChromeClient, 对WebView界面处理
	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Full progress is a second place that closes the dialog, so dismissDialog can run
			// more than once for one page.
			if (newProgress == 100) {
				dismissDialog();
				Log.e("load finashed!");
			}
		}
	}
}
