/*
 * Shows a form where a guest user enters an email and password to bind the current device account
 * to a registered account. validateInput checks the input, and it runs from either the OK button
 * or the keyboard's done action; only when it passes does bindToHighGame send the device login id,
 * email and generated password to UserAction. On success the callback stores the new user and
 * passes user name, uid and authorize code to the fragment's callback. It then reports the login
 * to AdManager and closes the activity. On failure it shows a toast and stays open.
 */
package com.hg.i18n.core.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Log;
import com.hg.i18n.core.util.Validator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定账户的页面
 * 
 */
public class BindFragment extends BaseFragment implements View.OnClickListener {

	private EditText etxUserName;
	private EditText etxPassword;
	private Button btnOk, btnBack;
	private boolean isEmailSend = false;

	private CheckBox cbPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				getResId("hg_fragment_registe", "layout"), container, false);
		etxUserName = view
				.findViewById(getResId("hg_sign_up_edit_text_user_name"));
		etxPassword = view
				.findViewById(getResId("hg_sign_up_edit_text_password"));
		btnOk = view.findViewById(getResId("hg_sign_up_btn_ok"));
		btnBack = view.findViewById(getResId("hg_sign_up_btn_back"));
		cbPwd = view
				.findViewById(getResId("hg_sign_up_checkbox_password"));
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		// When checked, the password shows as plain text; when unchecked, it is masked again. The
		// listener reads cbPwd itself, which holds the same value as isChecked.
		cbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cbPwd.isChecked()) {
					etxPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					etxPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		});
		// The password starts in plain text before the user touches the checkbox, because the
		// listener above only runs on a change.
		etxPassword
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());

		etxUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					etxPassword.setFocusable(true);
				}
				// Returning false lets the editor still perform its default action, such as moving
				// focus or closing the keyboard.
				return false;
			}
		});
		etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done on the password field follows the same validate-then-bind path as the OK
				// button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.i("actionDone click");
					if (validateInput()) {
						bindToHighGame();
					}
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		titleBar.setTitleText(getResString("hg_bind_titlebar_text"));
		titleBar.showBackButton();
	}

	/**
	 * 验证输入
	 */
	private boolean validateInput() {
		// Checks run in order: empty fields, email format, then the password rule. The first
		// failure shows its own toast and returns false, so only one message appears; an empty
		// password with a malformed email shows only the empty message. Because of the trim,
		// whitespace-only input counts as empty.
		boolean isOk = false;
		String userName = etxUserName.getText().toString().trim();
		String password = etxPassword.getText().toString().trim();
		if ((userName == null || userName.isEmpty())
				|| (password == null || password.isEmpty())) {
			showToast(getResString("hg_bind_email_or_pwd_empty"));
			return isOk;
		}
		if (!Validator.validateEmail(userName)) {
			showToast(getResString("hg_bind_email_format_error"));
			return isOk;
		}
		if (!Validator.validatePassword(password)) {
			showToast(getResString("hg_bind_password_error"));
			return isOk;
		}
		isOk = true;
		return isOk;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btnBack.getId()) {
			backPress.onBackPress();
		} else if (id == btnOk.getId()) {
			if (validateInput()) {
				bindToHighGame();
			}
		}
	}

	private void bindToHighGame() {
		final String userName = etxUserName.getText().toString().trim();
		// Without a device id there is no guest account to bind, so the method stops here, before
		// any dialog is shown.
		String loginId = SDKManager.getInstance().getDeviceId();
		if (loginId == null || loginId.equals("")) {
			showToast(getResString("hg_login_get_imei_fail"));
			return;
		}
		// The guest account is addressed by the device id with a fixed suffix appended.
		loginId = loginId + "@highgame";
		// The password is read again with the same trim used in validation. The value returned by
		// generatePassword, not the typed text, is both sent and later stored.
		final String md5Password = UserAction.getInstance().generatePassword(
				etxPassword.getText().toString().trim());
		// The dialog shown here is closed first thing in the callback, whatever the result.
		showDialog();
		UserAction.getInstance().guestBindToHighgame(loginId, userName,
				md5Password, new ICallback() {
					@Override
					public void onCallback(int retCode, JSONObject data) {
						dismissDialog();
						Log.e("bind result:\n" + retCode);
						// 32 is the only return code treated as success; every other code goes to
						// the error branch. The server's content object supplies the type, user_id
						// and authorizecode used below.
						if (retCode == 32) {
							UserInfo user = new UserInfo();
							JSONObject content = data.optJSONObject("content");
							user.setUserName(userName);
							user.setPassword(md5Password);
							user.setStatus(16);
							user.setFlag(0);
							user.setType(content.optInt("type"));
							user.setUid(content.optString("user_id"));
							// The user is stored locally before the caller is notified, so the
							// caller can read the stored user.
							UserManager.getInstance().storeUserInfo(activity,
									user);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject
										.put("user_name",
												userName);
								jsonObject.put("uid",
										content.optString("user_id"));
								jsonObject.put("authorize_code",
										content.optString("authorizecode"));
								// The caller receives code 0 with user_name, uid and
								// authorize_code.
								callback.onCallback(0,
										jsonObject);

								Map<String, Object> user_data = new HashMap<String, Object>();
								user_data.put("user_id", user.getUid());
								user_data.put("type", content.optInt("type"));
								Map<String, Object> param = ADHelper
										.getAppInfo();
								param.put("user_data", user_data);
								param.put("extra_data",
										ADHelper.getDeviceInfo());
								AdManager.getInstance()
										.onLogin(activity, param);
								// If any put or reporting call above throws, the remaining steps
								// in this block are skipped, but the history save below still
								// runs.
								activity.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
							LoginFragment.saveUserHistory(activity, userName);
						} else {
							// The message depends on the data. Null data shows a generic failure,
							// code 1005 shows the already-bound text filled with the returned
							// account, and anything else shows the server's msg.
							if (data == null) {
								showToast(getResString("hg_bind_fail"));
							} else if (data.optInt("code") == 1005) {
								showToast(String.format(
										getResString("hg_bind_had_bind"),
										data.optString("account")));
							} else {
								showToast(data.optString("msg"));
							}
						}
						etxUserName.setFocusable(true);
					}
				});
	}
}
