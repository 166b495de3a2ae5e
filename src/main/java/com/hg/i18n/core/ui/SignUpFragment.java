/*
 * Collects an email and a password for a new account, checks them locally, and registers through
 * UserAction with a password produced by generatePassword. The user name reaches the request only
 * through afterTextChanged, which copies both fields after every edit; signUp re-reads and trims
 * the password itself. The OK button and the keyboard's Done action both go through validateInput
 * and then signUp. When the server returns 10, the account is stored, the name is added to the
 * login history, AdManager gets a register event and a login event, and the activity finishes. Any
 * other result only shows a toast.
 */
package com.hg.i18n.core.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
 * 
 * 注册界面
 * 
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {

	/** 用户名（邮箱） **/
	private EditText etxUserName;
	/** 密码 **/
	private EditText etxPassword;
	/** 密码显示 **/
	private CheckBox cbxPassword;

	/** 确定按钮 **/
	private Button btnOk;
	/** 返回按钮 **/
	private Button btnBack;

	/**
	 * It is set after any edit of either field, and because it is static the value persists across
	 * fragment instances.
	 */
	private static boolean isTextChange = false;

	/** input user name **/
	private String userName;

	/** input password(no md5) **/
	private String password;

	/** the password after calling md5 **/
	private String md5Password;

	/** the state of agree protocol **/
	private boolean isAgreeProtocol = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				getResId("hg_fragment_registe", "layout"), container, false);

		etxUserName = view
				.findViewById(getResId("hg_sign_up_edit_text_user_name"));
		etxPassword = view
				.findViewById(getResId("hg_sign_up_edit_text_password"));
		cbxPassword = view
				.findViewById(getResId("hg_sign_up_checkbox_password"));
		btnOk = view.findViewById(getResId("hg_sign_up_btn_ok"));
		btnBack = view.findViewById(getResId("hg_sign_up_btn_back"));

		etxUserName.addTextChangedListener(this);
		etxPassword.addTextChangedListener(this);
		btnOk.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		cbxPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked, the password shows as plain text; when unchecked, it is masked.
				if (cbxPassword.isChecked()) {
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

		// The password starts out visible, whatever state the checkbox begins in, until the
		// checkbox is toggled.
		etxPassword
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		etxPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {
						/* 判断是否是“完成”键 */
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							Log.i("actionDone click");
							if (validateInput()) {
								signUp();
							}
						}
						// Returning false leaves the action unconsumed, so the editor's default
						// Done handling still runs after the sign-up attempt.
						return false;
					}
				});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		titleBar.showBackButton();
		titleBar.setTitleText(getResString("hg_sign_up_titlebar_text"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			backPress.onBackPress();
		} else if (v.getId() == btnOk.getId()) {
			if (validateInput()) {
				signUp();
			}
		}
	}

	/**
	 * 验证输入的用户名和密码是否合法
	 */
	private boolean validateInput() {
		// check whether user information is appropriate
		Log.i("validateInput");
		String inputUserName = etxUserName.getText().toString();
		String inputPassword = etxPassword.getText().toString();

		// The checks stop at the first failure, so only one toast appears. For example, user name
		// "abc" with password "   " reports the empty password, not the bad email, because the
		// email check comes last, after the password rule.
		if (inputUserName == null || inputUserName.trim().isEmpty()) {
			showToast(getResString("hg_registe_username_empty"));
			return false;
		} else if (inputPassword == null || inputPassword.trim().isEmpty()) {
			showToast(getResString("hg_registe_password_empty"));
			return false;
		} else if (!Validator.validatePassword(inputPassword)) {
			showToast(getResString("hg_registe_password_lenght_limit"));
			return false;
		} else if (!Validator.validateEmail(inputUserName)) {
			showToast(getResString("hg_registe_no_email"));
			return false;
		}

		return true;
	}

	private void signUp() {

		// The password is re-read and trimmed here, replacing the untrimmed copy from
		// afterTextChanged; the user name is used as afterTextChanged last stored it.
		password = etxPassword.getText().toString().trim();
		// generate md5 password string
		md5Password = UserAction.getInstance().generatePassword(password);

		Log.d("user_name: " + userName);

		// The button stays disabled and the dialog cannot be cancelled until the callback runs, so
		// only one sign-up request is in flight at a time.
		disableViewClick(btnOk);
		final ProgressDialog dialog = ProgressDialog.show(activity, null,
				getResString("hg_progress_dialog_text"), true, false);

		UserAction.getInstance().signUp(userName, md5Password,
				new ICallback() {

					@Override
					public void onCallback(int retCode, JSONObject json) {
						Log.i("sign up onFinished, retCode: " + retCode
								+ ", json: " + json);
						enableViewClick(btnOk);
						dialog.dismiss();
						// Sign-up success is signalled by 10, yet the host callback below receives
						// 0, the same success code the login screens pass on.
						if (retCode == 10) {

							// save the user information
							UserInfo userInfo = UserInfo.jsonToUserInfo(json);
							// The stored password is the generated value, matching what was sent
							// to the server.
							userInfo.setPassword(md5Password);
							userInfo.setFlag(0);
							userInfo.setStatus(16);
							userInfo.setType(json.optInt("type"));
							userInfo.setUid(json.optString("user_id"));
							UserManager.getInstance().storeUserInfo(activity,
									userInfo);
							callback.onCallback(0, json);

							// save the userName to history
							LoginFragment.saveUserHistory(activity, userName);

							Map userMap = new HashMap<String, Object>();
							userMap.put("user_id", userInfo.getUid());
							// Type is read back from userInfo, which holds the same JSON "type"
							// value that was set above.
							userMap.put("type", userInfo.getType());
							Map appInfo = ADHelper.getAppInfo();
							appInfo.put("user_data", userMap);
							appInfo.put("extra_data", ADHelper.getDeviceInfo());
							// Register is reported before login, so a new account produces both
							// events in that order.
							AdManager.getInstance().onRegister(activity,
									appInfo);
							AdManager.getInstance().onLogin(activity, appInfo);
							activity.finish();
						} else {
							// On failure the form stays open with its input, so the user can
							// correct it and try again.
							if (json == null) {
								showToast(getResString("hg_registe_fail"));
							} else {
								showToast(json.optString("msg"));
							}
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isAgreeProtocol = isChecked;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs after every edit of either field, so userName and password always hold the
		// latest text when signUp is reached.
		isTextChange = true;
		userName = etxUserName.getText().toString();
		password = etxPassword.getText().toString();
	}
}
