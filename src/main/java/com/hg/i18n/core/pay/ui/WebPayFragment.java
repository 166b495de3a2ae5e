/*
 * Hosts a web pay page in a WebView and exposes this fragment to the page's JavaScript as "pay".
 * The start URL is the "url" extra, or a default path on the location service when that is empty,
 * with user, order, app and extra data appended as a query string. Bridge methods post to the
 * main-looper handler. onCallback turns the page's JSON result into code 32 or 33: on 32 the
 * handler toasts, reports to AdManager, calls the callback and finishes; on 33 it toasts and
 * reloads the start URL. PayWebViewClient compares link hosts with the static url to decide which
 * links stay in the WebView.
 */
package com.hg.i18n.core.pay.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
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
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.ui.BaseFragment;
import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Location;
import com.hg.i18n.core.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebPayFragment extends BaseFragment {

	private WebView webView;

	/**
	 * Static, so PayWebViewClient can compare hosts against it and case 33 can reload it.
	 */
	private static String url = null;


	/**
	 * Codes posted by showLoading and hideLoading so the dialog is touched only on the main
	 * thread.
	 */
	private final int SHOW_LOAD = 101;
	private final int CLOSE_LOAD = 102;
	
	private Handler handler = new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				// 32: 支付成功
				case 32:
					showToast(getResString("hg_google_pay_pay_success"));
					// The page's "content" object is optional and feeds only onPay; the callback
					// always gets null data.
					if(msg.obj!=null){
						JSONObject jsonObject = (JSONObject) msg.obj;
						AdManager.getInstance().onPay(activity,jsonObject.optString("money"));
					}
					if(callback!=null){
						callback.onCallback(32, null);

					}
					activity.finish();
					break;
				// 33: 支付失败
				case 33:
					if(msg.obj != null){
						showToast((String)msg.obj);
					}else{
						showToast(getResString("hg_third_pay_fail"));
					}
					// Clears history before reloading the start URL, so the payment flow begins
					// again from its first page.
					webView.clearHistory();
					webView.loadUrl(url);
					break;
				case SHOW_LOAD:
					showDialog();
					break;
				case CLOSE_LOAD:
					dismissDialog();
					break;	
			}
		}
		
		
	};

	private PayWebChromeClient payWebChromeClient = new PayWebChromeClient();

	private PayWebViewClient payWebViewClient = new PayWebViewClient();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				getResId("hg_fragment_web_pay", "layout"), container, false);
		webView = view.findViewById(getResId("hg_web_pay_webview"));
		callback = PayActivityContainer.getPayCallback();

		// No cache, so each load fetches the page again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocusFromTouch();
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(payWebViewClient);
		webView.setWebChromeClient(payWebChromeClient);
		webView.setVerticalScrollBarEnabled(false);  	
		webView.setHorizontalScrollBarEnabled(false);  	
		// Exposes this fragment's @JavascriptInterface methods to the page under the name "pay".
		webView.addJavascriptInterface(this, "pay");
		
		url = getExtra().getString("url");
		// A non-empty extra gets "?" and the encoded data appended; otherwise the default path on
		// the location service is used.
		if (url != null && !url.equals("")) {
			url = url + "?" + HttpParam.map2HttpURL(getMapUserData());
		}else{
			url = Location.getInstance().getLocationService()
					+ "/userapi/payTotalView/index_gb?"
					+ HttpParam.map2HttpURL(getMapUserData());
		}
		
		webView.loadUrl(url);

		return view;
	}

	@JavascriptInterface
	public void isClose() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				backPress.onBackPress();
			}
		});
	}

	@JavascriptInterface
	public String getUserData() {
		// The same map used for the URL query, returned to the page as JSON.
		return HttpParam.map2JsonString(getMapUserData());
	}

	private Map getMapUserData() {
		// Holds app info plus three JSON strings: user_data, order_data and extra_data.
		Map userDataMap = new HashMap();

		HttpParam.setAppInfo(userDataMap);
		userDataMap.put("user_data", HttpParam.map2JsonString(PayManager
				.getInstance().getUserParams()));
		userDataMap.put("order_data", HttpParam.map2JsonString(PayManager
				.getInstance().getOrderParams()));
		userDataMap.put("extra_data",
				HttpParam.map2JsonString(HttpParam.getExtraData()));
		return userDataMap;
	}

	@JavascriptInterface
	public void onCallback(String result) {
		Log.e("web result == " + result);
		Message msg = Message.obtain();
			try {
				JSONObject json = new JSONObject(result);
				int ret = json.optInt("code");
				// A non-zero code passes msg only when it is non-empty, so the handler can fall
				// back to its own failure text.
				if (ret == 0) {
					msg.what = 32;
					msg.obj = json.optJSONObject("content");
				} else {
					msg.what = 33;
					String message = json.optString("msg");
					if (message != null && !message.equals("")) {
						msg.obj = message;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A result that can't be parsed counts as a failure with no message, so the
				// default toast is shown.
				msg.what = 33;
			}
			handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void back() {
		// Bridge calls come on a background thread, and the view and back stack take only the main one.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					backPress.onBackPress();
				}
			}
		});
	}

	@JavascriptInterface
	public void orderSuccess(int productNumber) {

	}
	
	@JavascriptInterface
	public void showLoading(){
		handler.sendEmptyMessage(SHOW_LOAD);
	}
	
	@JavascriptInterface
	public void hideLoading(){
		handler.sendEmptyMessage(CLOSE_LOAD);
	}

	class PayWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Closes the dialog at full progress, in addition to onPageFinished.
			if(newProgress == 100){
				dismissDialog();
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle(getResString("hg_web_pay_alert_title"))
					.setMessage(message)
					.setPositiveButton(getResString("hg_web_pay_button"), null);
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			// Confirmed at once, so the page's script continues while the native dialog is still
			// showing.
			result.confirm();
			return true;
		}

	}

	class PayWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the pay site's own pages load here, where the bridge is; others open in the browser.
			if (url != null && url.startsWith("sms:")
					|| !Uri.parse(WebPayFragment.url).getHost().equals(Uri.parse(url).getHost())) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				view.loadUrl(url);
			}

			// Returning true keeps the WebView from loading on its own; this method has already
			// either loaded the URL or handed it to another app.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showDialog();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissDialog();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissDialog();
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The default handling cancels the load; the dialog is closed so it does not stay open
			// over the failed page.
			super.onReceivedSslError(view, handler, error);
			dismissDialog();
		}		

	}

}
