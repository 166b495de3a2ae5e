/*
 * Lets a user request a password-reset email. The address field is prefilled from the "user_name"
 * extra. The send button checks that the address is non-empty and well formed before calling
 * UserAction.forgetPwd. On return code 49 it shows a success toast naming the address, switches to
 * the login fragment and reports the event to AdManager. Any other code shows the server's
 * message, or a generic failure when no data came back.
 */
package com.hg.i18n.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Validator;

import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
	private EditText emailAccount;
	private Button btnSend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				getResId("hg_fragment_forget_password", "layout"), container,
				false);
		emailAccount = view
				.findViewById(getResId("hg_forget_password_user_name"));
		btnSend = view
				.findViewById(getResId("hg_forget_password_send_button"));
		btnSend.setOnClickListener(this);
		emailAccount.setText(getExtra().getString("user_name"));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		titleBar.showBackButton();
		titleBar.setTitleText(getResString("hg_forget_password_titlebar_text"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnSend.getId()) {
			sendForgetPwdEmail();
		}
	}

	/**
	 * 发送找回密码邮箱
	 */
	private void sendForgetPwdEmail() {
		// Empty or whitespace-only input gets its own toast, and that check comes before the
		// format check.
		if (emailAccount.getText() == null || emailAccount.getText().toString().trim().equals("")) {
			showToast(getResString("hg_forget_password_account_empty"));
			return;
		}
		final String email = emailAccount.getText().toString().trim();
		if (!Validator.validateEmail(email)) {
			showToast(getResString("hg_forget_password_email_format_error"));
			return;
		}
		// The dialog is dismissed at the start of the callback for both outcomes.
		showDialog();
		UserAction.getInstance().forgetPwd(email, new ICallback() {
			@Override
			public void onCallback(int retCode, JSONObject data) {
				dismissDialog();
				// 49 is the only return code treated as success.
				if (retCode == 49) {
					showToast(String.format(
							getResString("hg_forget_password_send_email_success"),
							email));
					// The switch to the login fragment carries no extras and happens before the ad
					// event is reported.
					fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT,
							null);
					Map<String, Object> param = ADHelper.getAppInfo();
					param.put("extra_data", ADHelper.getDeviceInfo());
					param.put("email", email);
					AdManager.getInstance().onSendForgetPwdEmail(param);

				} else {
					// Null data has no msg to show, so the generic failure text is used instead.
					if(data == null){
						showToast(getResString("hg_forget_password_send_email_fail"));
					}else{
						showToast(data.optString("msg"));
					}
				}
			}
		});
	}
}
