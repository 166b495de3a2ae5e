/*
 * Shows the account stored on this device and lets the user continue with it, switch to another
 * account, or start binding it. onResume copies the stored record into static fields, and onClick
 * and both login paths read them afterwards. The stored flag decides between a password login and
 * an open login. Each successful path stores a UserInfo with status 16, passes the server JSON to
 * the host callback, reports the login to AdManager and finishes the activity. Each failure shows
 * a toast and returns to the login fragment.
 */
package com.hg.i18n.core.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecondLoginFragment extends BaseFragment implements
		View.OnClickListener {
	private LinearLayout bindLayout;
	private Button bindFb;
	private Button bindHighgame;

	private LinearLayout layoutChangeAccount;
	private Button btnContinue;

	private TextView tvUserName;

	/**
	 * These are static, so they outlive this fragment instance and are overwritten only when
	 * setAutoLoginInfo gets a non-null bundle; until then they hold the last account read, or null
	 * and 0 if none was read.
	 */
	private static String userNameStored;
	private static String passwordStored;
	private static int flag;
	private static int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResId("hg_fragment_second_login",
				"layout"), container, false);

		tvUserName = view
				.findViewById(getResId("hg_second_login_user_name"));
		layoutChangeAccount = view
				.findViewById(getResId("hg_second_login_change_account"));
		btnContinue = view
				.findViewById(getResId("hg_second_login_continue"));
		bindLayout = view
				.findViewById(getResId("hg_second_login_bind_layout"));
		bindFb = view
				.findViewById(getResId("hg_second_login_bind_fb_button"));
		bindHighgame = view
				.findViewById(getResId("hg_second_login_bind_highgame_button"));

		layoutChangeAccount.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		bindFb.setOnClickListener(this);
		bindHighgame.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This must run before the user name text and bind layout are set below, because both read
		// the static fields filled here.
		setAutoLoginInfo(UserManager.getInstance().getStoredUserInfo(this.activity));
		tvUserName.setText(userNameStored);

		// Only type 2 shows the binding options; a bundle without "type" yields 1, and a type
		// never loaded stays 0, so both of those hide the layout.
		if (type == 2) {
			bindLayout.setVisibility(View.VISIBLE);
		} else {
			bindLayout.setVisibility(View.GONE);
		}
		titleBar.hideBackButton();
		titleBar.setTitleText(getResString("hg_second_login_title_text"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == layoutChangeAccount.getId()) {
			fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, getExtra());
		} /** for Continue **/
		else if (v.getId() == btnContinue.getId()) {
			// Flag 0 logs in with the stored user name and password; any other value, for example
			// 1, goes to openLogin, which sends the user name with that flag and no password.
			if (flag == 0) {
				login();
			} else {
				openLogin();
			}
		}/** for Bind with FB **/
		else if (v.getId() == bindFb.getId()) {
			Bundle b = new Bundle();
			// The is_bind extra marks the Facebook step as a bind request rather than a plain
			// login.
			b.putBoolean("is_bind", true);
			fragmentChange.onFragmentChange(FragmentID.FACEBOOK_WEB_FRAGMENT, b);
		} /** for Bind with Highgame **/
		else if (v.getId() == bindHighgame.getId()) {
			fragmentChange.onFragmentChange(FragmentID.BIND_ACCOUNT_FRAGMENT, getExtra());
		}
	}

	private void openLogin() {
		// The button stays disabled and the dialog cannot be cancelled until the callback runs,
		// which blocks a second request while one is pending.
		disableViewClick(btnContinue);
		final ProgressDialog dialog = ProgressDialog.show(activity, null,
				getResString("hg_progress_dialog_text"), true, false);
		Log.d("userName = " + userNameStored);
		UserAction.getInstance().openLogin(userNameStored, flag, new ICallback() {

			@Override
			public void onCallback(int retCode, JSONObject json) {
				dialog.dismiss();
				enableViewClick(btnContinue);
				if (retCode == 0) {
					Log.i("open login success");
					// save the user information
					UserInfo userInfo = UserInfo.jsonToUserInfo(json);
					userInfo.setFlag(flag);
					userInfo.setStatus(16);
					userInfo.setType(json.optInt("type"));
					userInfo.setUid(json.optString("user_id"));
					UserManager.getInstance().storeUserInfo(activity, userInfo);
					callback.onCallback(0, json);

					// The ad report nests user id and type under user_data and device details
					// under extra_data, inside the map returned by ADHelper.getAppInfo.
					Map userMap = new HashMap<String, Object>();
					userMap.put("user_id", userInfo.getUid());
					userMap.put("type", json.optInt("type"));
					Map appInfo = ADHelper.getAppInfo();
					appInfo.put("user_data", userMap);
					appInfo.put("extra_data", ADHelper.getDeviceInfo());
					AdManager.getInstance().onLogin(activity, appInfo);
					activity.finish();
				} else {
					loginFail(json);
				}
			}
		});
	}

	private void login() {
		disableViewClick(btnContinue);
		final ProgressDialog dialog = ProgressDialog.show(activity, null,
				getResString("hg_progress_dialog_text"), true, false);
		UserAction.getInstance().login(userNameStored, passwordStored,
				new ICallback() {

					@Override
					public void onCallback(int retCode, JSONObject json) {
						enableViewClick(btnContinue);
						dialog.dismiss();
						if (retCode == 0) {
							Log.d("login success");
							// save the user information
							UserInfo userInfo = new UserInfo();
							// Unlike openLogin, the record here is rebuilt from the stored name
							// and password, and flag is forced to 0.
							userInfo.setUserName(userNameStored);
							userInfo.setPassword(passwordStored);
							userInfo.setStatus(16);
							userInfo.setFlag(0);
							userInfo.setType(json.optInt("type"));
							userInfo.setUid(json.optString("user_id"));
							UserManager.getInstance().storeUserInfo(activity,
									userInfo);
							callback.onCallback(0, json);

							Map userMap = new HashMap<String, Object>();
							userMap.put("user_id", userInfo.getUid());
							userMap.put("type", json.optInt("type"));
							Map appInfo = ADHelper.getAppInfo();
							appInfo.put("user_data", userMap);
							appInfo.put("extra_data", ADHelper.getDeviceInfo());
							AdManager.getInstance().onLogin(activity, appInfo);
							activity.finish();
						} else {
							loginFail(json);
						}
					}

				});
	}

	private void loginFail(JSONObject json) {
		Log.d("login fail");
		// A null JSON carries no server message, so a generic string is shown; otherwise the toast
		// shows the server's msg field.
		if (json == null) {
			showToast(getResString("hg_login_error"));
		} else {
			showToast(json.optString("msg"));
		}
		// No extra is passed here, while the change-account button forwards getExtra().
		fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
	}

	private void setAutoLoginInfo(Bundle b) {
		// A null bundle leaves all four static fields unchanged; missing keys fall back to flag 0
		// and type 1, and a missing name or password reads as null.
		if (b != null) {
			userNameStored = b.getString("user_name");
			passwordStored = b.getString("password");
			flag = b.getInt("flag", 0);
			type = b.getInt("type", 1);
		}
	}
}
