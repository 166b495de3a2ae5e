/*
 * Runs the login screen: it wires the name and password boxes, the protocol checkbox and the
 * buttons to one click handler, checks the protocol box and the input, then signs in by account or
 * by device id as a guest, or hands off to the Facebook or sign-up fragments. A successful account
 * or guest login stores the user through UserManager, passes the response to the callback taken
 * from ActivityContainer, reports the login to AdManager and finishes the activity. Static edit
 * and auto-login flags decide whether a stored password is sent unchanged or a new one is built
 * from the typed text. Recent user names are kept newest first in one comma-joined preference
 * string, which feeds the drop-down and the prefilled name.
 */
package com.hg.i18n.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
 * This class is a login UI , can Input user name and password,
 * Fast game and facebook login, sign and protocol.
 * 
 */
public class LoginFragment extends BaseFragment implements
		View.OnClickListener {

	
	/**
	 * Appended to the password box instead of the stored password when setAutoLoginInfo sees
	 * status 16, so the box is not empty while the stored value stays out of it.
	 */
	private static final String PASSWORD_PLACE_HOLDER = "@@@@@@";

	/**
	 * Password from the auto-login bundle; login sends it unchanged unless it is blank or the
	 * fields were edited.
	 */
	private String passwordStored;

	private String userNameStored;

	private static boolean isEditTextModified = false; // the user name or password was edited
	private static int flag = 0; // user register modify

	
	// User info status on local
	private static int status = 18; 

	/**
	 * Set by login before the request and read again in its callback, so the stored UserInfo
	 * carries the same name and password that were sent.
	 */
	private String userName;

	private String md5Password;

	private static boolean isAutoLogin = false; // auto Login

	private static String USER_NAME_HISTORY = "user_name_history";

	private static String USER_NAME_FIELD = "user_name_field";

	private AutoCompleteTextView etxUserName;// user name input box

	private EditText etxPassword;// password input box

	private CheckBox cbxKeepProtocol; // Whether to agree the protocol

	private TextView txvTextProtocol; // protocol text of the Link

	private TextView txvGuestLogin; // Fast game Landing text button

	private TextView txvRegist; // register text button

	private Button btnLogin; // Account login button

	private Button btnFacebookLogin; // Facebook authorized landing button

	private CheckBox seePwd; // See if the password display boxes

	private ImageView btnMore; // The latest 10 user button

	private int rotationCount = 0; // turns of the history arrow: even points down, odd up

	/**
	 * Set by the focus listeners; the text watchers count an edit only while their box has focus,
	 * so text set while a box lacks focus does not mark the fields as edited.
	 */
	boolean isUserNameFocus = false;

	boolean isPasswordFocus = false;

	/**
	 * Marks the login UI as showing in ActivityContainer as soon as the fragment attaches, before
	 * any view exists.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ActivityContainer.setLoginUIStatus(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read here on each view creation, so ActivityContainer must hold the callback before the
		// view is built; both login paths call it on success.
		callback = ActivityContainer.getLoginCallback();

		View view = inflater.inflate(getResId("hg_fragment_login", "layout"),
				container, false);
		etxUserName = view.findViewById(getResId(
				"hg_login_edit_text_user_name"));
		etxPassword = view.findViewById(getResId(
				"hg_login_edit_text_password"));
		cbxKeepProtocol = view.findViewById(getResId(
				"hg_login_checkbok_confirm_protocol"));
		txvTextProtocol = view
				.findViewById(getResId("hg_login_text_view_protocol"));
		txvGuestLogin = view.findViewById(getResId(
				"hg_login_text_view_guest"));
		txvRegist = view.findViewById(getResId(
				"hg_login_text_view_regist"));
		btnLogin = view.findViewById(getResId("hg_login_btn_login"));
		btnFacebookLogin = view.findViewById(getResId(
				"hg_login_btn_facebook_login"));

		seePwd = view.findViewById(getResId(
				"hg_login_checkbox_password"));
		btnMore = view.findViewById(getResId(
				"hg_login_more_account_button"));
		// Runs after every view is found, since initListener registers a listener on each of them.
		initListener();
		// The edit flag is static and outlives this instance, so it is reset for each new view.
		isEditTextModified = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		titleBar.hideBackButton();
		titleBar.setTitleText(getResString("hg_login_titlebar_text"));
		// With no saved history, split on "" yields one empty element, so this returns "" rather
		// than null and focus goes to the name box; otherwise the newest name is filled in and
		// focus moves to the password.
		String defaultName = getFirstHistoryUser(activity);
		if (defaultName != null && !defaultName.equals("")) {
			etxUserName.setText(getFirstHistoryUser(activity));
			etxPassword.requestFocus();

		} else {
			etxUserName.requestFocus();
		}
	}

	/**
	 * Loads name, password, status and flag from a bundle; only status 16 turns auto login on and
	 * puts the placeholder in the password box, and any other status clears the box. A missing
	 * status reads as 17, which is not 16, so auto login stays off.
	 */
	private void setAutoLoginInfo(Bundle bundle) {
		if (bundle != null) {
			userNameStored = bundle.getString("user_name");
			passwordStored = bundle.getString("password");
			status = bundle.getInt("status", 17);
			etxUserName.append(userNameStored);
			flag = bundle.getInt("flag", 0);
			if (status != 16) {
				Log.i("setAutoLoginInfo, status is not login ");
				etxPassword.getText().clear();
				isAutoLogin = false;
			} else {
				isAutoLogin = true;
				etxPassword.append(PASSWORD_PLACE_HOLDER);
			}

		} else {
			isAutoLogin = false;
		}
	}

	/**
	 * Routes every button click to onClick, then adds text watchers, focus listeners, the
	 * show-password toggle, keyboard actions and the history adapter.
	 */
	private void initListener() {
		cbxKeepProtocol.setOnClickListener(this);
		txvTextProtocol.setOnClickListener(this);
		txvGuestLogin.setOnClickListener(this);
		txvRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnFacebookLogin.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		etxUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only edits typed while the box has focus set the static edit flag, which turns
				// on format checks in validateInput and password generation in login.
				if (isUserNameFocus) {
					isEditTextModified = true;
				}
				Log.i("isUserNameFocus: " + isUserNameFocus);
			}
		});

		etxPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isPasswordFocus) {
					isEditTextModified = true;
				}
			}
		});

		etxPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isPasswordFocus = hasFocus;
				Log.i("isPasswordFocus: " + isPasswordFocus);

			}
		});

		etxUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isUserNameFocus = hasFocus;
				Log.i("isUserNameFocus: " + isUserNameFocus);

			}
		});
		seePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (seePwd.isChecked()) {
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
		etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done key runs the same checks and login as the login button;
				// returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.i("actionDone click");
					if (validateProtocol() && validateInput()) {
						login();
					}
				}
				return false;
			}
		});
		etxUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					etxPassword.setFocusable(true);
				}
				return false;
			}
		});
		initUserHistory(activity, etxUserName);

	}

	/**
	 * Matches the clicked view's id against each view; the protocol checkbox is registered too but
	 * matches no branch, so its click only toggles its own state.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == txvTextProtocol.getId()) { // Text protocol Click
			Log.d("text protocol click");
			Intent intent = new Intent(activity, ProtocolActivity.class);
			startActivity(intent);
		} else if (id == btnLogin.getId()) {
			Log.d("btnLogin click");
			// The protocol check runs first, so a missing agreement is reported before any input
			// message.
			if (validateProtocol()) { // Protocol validation
				if (validateInput()) { // Landing information validation
					login(); // login
				}
			}
		} else if (id == txvGuestLogin.getId()) {
			Log.d("txvGuestLogin click");
			if (validateProtocol()) { // Protocol validation
				guestLogin();
			}
		} else if (id == btnFacebookLogin.getId()) { // Facebook Landing
			if (validateProtocol()) { // Protocol validation
				Bundle b = new Bundle();
				b.putBoolean("is_bind", false);
				fragmentChange.onFragmentChange(FragmentID.FACEBOOK_WEB_FRAGMENT,
						b);
			}
		} else if (id == txvRegist.getId()) { // switch to register
			fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
		} else if (id == btnMore.getId()) { // turn the arrow and show or hide the history
			// First click turns 0 to 180 degrees, the count becomes 1 and the list opens; the
			// second turns 180 to 360, the count becomes 2 then 0 and the list closes.
			Animation anim = new RotateAnimation(rotationCount * 180,
					++rotationCount * 180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(500);
			anim.setFillAfter(true);
			// rotationCount was incremented for the end angle and is then cut back to 0 or 1.
			// Rotations alternate 0 to 180 and 180 to 360, and the fill keeps the arrow turned
			// between clicks.
			rotationCount %= 2;
			btnMore.startAnimation(anim);

			if (rotationCount == 0) {
				etxUserName.dismissDropDown();
			} else {
				etxUserName.showDropDown();
			}
		}
	}

	/**
	 * User Guide validation shows;
	 * 
	 * @return true is agree. false is not agree.
	 */
	private boolean validateProtocol() {
		// Shows the limit message itself when unchecked, so each caller only has to stop on false.
		boolean result = true;
		if (cbxKeepProtocol.isChecked()) {
			return result;
		} else {
			showToast(getResString("hg_login_protocol_limit"));
			result = false;
		}
		return result;
	}

	/**
	 * Login input box is empty judgment, format and logon
	 * 
	 */
	private boolean validateInput() {
		// Returns true only when both trimmed fields are non-blank and, if either field was
		// edited, both pass Validator; unedited values skip the format checks, so an untouched
		// placeholder is not tested. Only the first problem found is shown.
		boolean result = false;
		Log.i("validateInput");
		Log.i("isAutoLogin: " + isAutoLogin);
		Log.i("isEditTextModified: " + isEditTextModified);
		Log.i("isAutoLogin && !isEditTextModified: "
				+ (isAutoLogin && !isEditTextModified));
		String userName = etxUserName.getText().toString().trim();
		String password = etxPassword.getText().toString().trim();
		if (userName == null || userName.trim().isEmpty()) {
			showToast(getResString("hg_login_username_empty"));
		} else {
			if (password == null || password.trim().isEmpty()) {
				showToast(getResString("hg_login_password_empty"));
			} else {
				if (isEditTextModified) {
					if (!Validator.validateUserName(userName)) {
						showToast(getResString("hg_login_username_formart_error"));
					} else {
						if (!Validator.validatePassword(password)) {
							showToast(getResString("hg_login_password_lenght_limit"));
						} else {
							result = true;
						}
					}
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Shows the progress dialog and disables the guest text while the request runs; both are
	 * undone in the callback or when no device id is available.
	 */
	private void guestLogin() {
		showDialog();
		disableViewClick(txvGuestLogin);
		String deviceId = SDKManager.getInstance().getDeviceId();
		// An empty or "unknown" device id stops the guest login with a message; otherwise a fixed
		// suffix is added and the result goes to openLogin with the value 2.
		if (!deviceId.equals("") && !deviceId.equals("unknown")) {
			deviceId+="@highgame";
			UserAction.getInstance().openLogin(deviceId, 2,
					new ICallback() {
						@Override
						public void onCallback(int retCode, JSONObject data) {
							// Dialog and button are restored before the result is checked, so a
							// failure leaves the screen usable.
							dismissDialog();
							enableViewClick(txvGuestLogin);
							if (retCode == 0) {
								Log.i("get guest login user name, password success");
								UserInfo userInfo = UserInfo
										.jsonToUserInfo(data);
								// Flag 2 and status 16 go on the stored record; 16 is the status
								// setAutoLoginInfo treats as auto login.
								userInfo.setFlag(2);
								userInfo.setStatus(16);
								userInfo.setType(data.optInt("type"));
								userInfo.setUid(data.optString("user_id"));
								// The user is stored before the callback and the ad report, and
								// finishing the activity closes the login screen last.
								UserManager.getInstance().storeUserInfo(activity, userInfo);
								callback.onCallback(0, data);
								Map user = new HashMap<String, Object>();
								user.put("user_id",userInfo.getUid());
								user.put("type", data.optInt("type"));
								// The app info map from ADHelper gets the user id, type and device
								// info added and is passed to the ad SDK's onLogin.
								Map ext = ADHelper.getAppInfo();
								ext.put("user_data", user);
								ext.put("extra_data",ADHelper.getDeviceInfo());
								AdManager.getInstance().onLogin(activity, ext);
								activity.finish();
							} else {
								loginFail(data);
							}
						}
					});
		} else {
			dismissDialog();
			enableViewClick(txvGuestLogin);
			showToast(getResString("hg_login_get_imei_fail"));
		}

	}

	/**
	 * Sends passwordStored when it is non-blank and nothing was edited; otherwise generatePassword
	 * builds the value from the typed text. Example: an untouched placeholder sends
	 * passwordStored, while typing in a focused box sets the edit flag and the typed text is used.
	 */
	private void login() {
		userName = etxUserName.getText().toString().trim();
		md5Password = passwordStored ;
		if(md5Password==null || md5Password.isEmpty() || md5Password.trim().isEmpty() ||isEditTextModified){
			md5Password =UserAction.getInstance().generatePassword(etxPassword
							.getText().toString().trim());
		}
		// The button is disabled and the dialog shown before the request; the callback undoes both
		// for success and failure.
		disableViewClick(btnLogin);
		showDialog();
		UserAction.getInstance().login(userName,md5Password,new ICallback() {
					@Override
					public void onCallback(int retCode, JSONObject data) {
						enableViewClick(btnLogin);
						dismissDialog();
						if (retCode == 0) {
							Log.d("login success");
							UserInfo info = new UserInfo();
							info.setUserName(userName);
							// The value that was sent, stored or generated, is saved rather than
							// the typed text.
							info.setPassword(md5Password);
							info.setStatus(16);
							info.setFlag(0);
							info.setType(data.optInt("type"));
							info.setUid(data.optString("user_id"));
							storeUserInfo(info);
							// Only account login records the name in history; guest login does
							// not.
							saveUserHistory(activity, userName);
							callback.onCallback(0, data);
							Map user = new HashMap<String, Object>();
							user.put("user_id",info.getUid());
							user.put("type", data.optInt("type"));
							Map ext = ADHelper.getAppInfo();
							ext.put("user_data", user);
							ext.put("extra_data",ADHelper.getDeviceInfo());
							AdManager.getInstance().onLogin(activity, ext);
							activity.finish();
						} else {
							loginFail(data);
						}
					}
				});

	}

	private void clearPassword() {
		Log.i("clear password");
		UserManager.getInstance().clearPassword(activity);
	}

	private void storeUserInfo(UserInfo info) {
		Log.i("save user info");
		UserManager.getInstance().storeUserInfo(activity, info);
	}

	/**
	 * A null response shows the generic error, code 10020 opens the forget-password dialog, and
	 * any other response shows its msg text, which optString gives as "" when absent.
	 */
	private void loginFail(JSONObject data) {
		Log.d("login fail");
		if (data == null) {
			showToast(getResString("hg_login_error"));
		} else {
			if (10020 == data.optInt("code"))
				showForgetDialog();
			else {
				showToast(data.optString("msg"));
			}
		}
	}

	/**
	 * Moves or adds a name at the front of the history, keeping at most 10. Example: "c,b,a," plus
	 * "d" gives "d,c,b,a,"; saving "b" finds ",b," at 2 in ",c,b,a,", which is where "b" starts in
	 * the unprefixed string, so deleting 2 to 4 leaves "c,a," and the insert gives "b,c,a,". Empty
	 * history splits to one element and becomes "d,".
	 */
	public static void saveUserHistory(Activity activity, String userName) {
		SharedPreferences sp = activity.getSharedPreferences(USER_NAME_HISTORY,
				Activity.MODE_PRIVATE);
		String longhistory = sp.getString(USER_NAME_FIELD, "");
		String[] hisArrays = longhistory.split(",");

		// History is one comma-joined string, newest first, where every name ends with a comma, as
		// in "c,b,a,". Matching on the name between commas keeps "bob" from matching the start of
		// "bobby" and "ob" from matching the end of "bob".
		if (!("," + longhistory).contains("," + userName + ",")) {
			StringBuilder sb;
			// Split drops the trailing empty element, so ten names give length 10; cutting before
			// the last comma of the string minus its final comma removes the oldest name, and the
			// insert brings the count back to 10.
			if (hisArrays.length >= 10) {
				sb = new StringBuilder(longhistory.substring(
						0,
						longhistory.substring(0, longhistory.length() - 1)
								.lastIndexOf(",") + 1));
			} else {
				sb = new StringBuilder(longhistory);
			}
			sb.insert(0, userName + ",");
			sp.edit().putString(USER_NAME_FIELD, sb.toString()).commit();
		} else {
			StringBuilder sb = new StringBuilder(longhistory);
			int index = ("," + longhistory).indexOf("," + userName + ",");
			sb.delete(index, index + userName.length() + 1);
			sb.insert(0, userName + ",");
			sp.edit().putString(USER_NAME_FIELD, sb.toString()).commit();
		}
	}

	/**
	 * Splits the saved string into names for the drop-down; empty history gives a single empty
	 * entry.
	 */
	public static void initUserHistory(Activity activity,
			AutoCompleteTextView autoCompleteTextView) {

		SharedPreferences sp = activity.getSharedPreferences(USER_NAME_HISTORY,
				Activity.MODE_PRIVATE);
		String longhistory = sp.getString(USER_NAME_FIELD, "");
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_dropdown_item_1line, hisArrays);
		autoCompleteTextView.setAdapter(adapter);
		// Threshold 1 starts suggesting after one typed character.
		autoCompleteTextView.setThreshold(1);
	}

	/**
	 * Returns the newest name, the first element of the split history.
	 */
	public static String getFirstHistoryUser(Activity activity) {

		SharedPreferences sp = activity.getSharedPreferences(USER_NAME_HISTORY,
				Activity.MODE_PRIVATE);
		String longhistory = sp.getString(USER_NAME_FIELD, "");
		String[] hisArrays = longhistory.split(",");
		if (hisArrays != null && hisArrays.length >= 1) {
			return hisArrays[0];
		}
		return null;
	}
	/**
	 * Shown for code 10020: the positive button opens the forget-password fragment with the
	 * trimmed typed name under user_name, and both buttons close the dialog and clear the password
	 * box.
	 */
	private void showForgetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResString("hg_login_update_title"))
				.setMessage(getResString("hg_login_update_text"))
				.setPositiveButton(
						getResString("hg_login_update_password"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								Bundle ext = new Bundle();
								ext.putCharSequence("user_name", etxUserName.getText().toString().trim());
								fragmentChange.onFragmentChange(
										FragmentID.FORGET_PWD_FRAGMENT, ext);
								
								etxPassword.setText("");
							}
						})
				.setNegativeButton(
						getResString("hg_login_update_again"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								etxPassword.setText("");
							}
						});
		builder.create().show();
	}

}
