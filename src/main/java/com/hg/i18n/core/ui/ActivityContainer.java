/*
 * Hosts the account screens (login, sign-up, forgotten password, second login, account binding,
 * web login) as fragments in one activity, and is the entry point other code uses to open them.
 * invokeAction stores the login callback and launches this activity, or hands pay actions to
 * PayActivityContainer. onCreate then reads the stored user info and either shows the login form
 * or logs in again in the background, finishing on success. onFragmentChange swaps fragments and
 * first pushes the static callback, extra and title bar into them. The static isLoginUIShowed
 * flag, set in onCreate and cleared on back or destroy, keeps a second login request from opening
 * another container.
 */
package com.hg.i18n.core.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.ui.PayActivityContainer;
import com.hg.i18n.core.ui.iapi.IBackPress;
import com.hg.i18n.core.ui.iapi.IFragmentChange;
import com.hg.i18n.core.ui.iapi.IShowFloatWidget;
import com.hg.i18n.core.ui.iapi.ITitleBar;
import com.hg.i18n.core.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：这是UI的入口，用于展示UI，其他类通过调用此类的静态方法{@link #invokeAction(Context, int, Bundle, ICallback)} <br>
 * 
 * @see com.hg.i18n.core.ui.iapi.IShowFloatWidget
 */
public class ActivityContainer extends BaseActivity implements
		IFragmentChange, IBackPress, IShowFloatWidget, View.OnClickListener,ITitleBar {

	private static final String ACTION_PARAMS = "ACTION_PARAMS";

	/**
	 * Each container makes its own fragments; the login callback is static and outlives it.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Replaced by a new transaction on every onFragmentChange call; only the most recent one is
	 * kept.
	 */
	private FragmentTransaction fragmentTransaction;
	private Fragment loginFragment;
	private SignUpFragment signUpFragment;
	private ForgetPwdFragment forgetFragment;
	private SecondLoginFragment secondLoginFragment;
	private FacebookFragment facebookFragment;
	private BindFragment bindFragment;
	private static ICallback loginCallback;

	/**
	 * Guards invokeAction against stacking login screens. It is true from onCreate (when the
	 * intent had extras) until onBackPressed, onBackPress, onDestroy or setLoginUIStatus clears
	 * it.
	 */
	private static boolean isLoginUIShowed = false;
	
	private ImageView backImage;
	private TextView titleText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by resource name at run time, so the layout must define
		// hg_container_layout_main_frame, hg_title_bar_back_image and hg_title_bar_text_view.
		setContentView(getResId("hg_activity_container", "layout"));
		getWindow().setGravity(Gravity.CENTER);

		backImage = findViewById(getResId("hg_title_bar_back_image"));
		titleText = findViewById(getResId("hg_title_bar_text_view"));
		backImage.setOnClickListener(this);

		Bundle extra = getIntent().getExtras();
	
		// Intents built by invokeAction always carry extras, so this branch runs for them; an
		// intent with no extras leaves the frame empty and the login flag unset.
		if (extra != null) {
			// Stored credentials pick the path: none shows the login form; flag 0 logs in
			// again with the saved name and password; any other flag goes through openLogin, except
			// type 2, which opens the second-login screen with the stored bundle.
			Bundle lastLoginExtra = getLoginExtra();
			if(lastLoginExtra == null){
				onFragmentChange(FragmentID.LOGIN_FRAGMENT, lastLoginExtra);
			}else{
				int flag = lastLoginExtra.getInt("flag",0 );
				// Shown before either automatic path, so the dialog field is non-null when the
				// type-2 branch dismisses it directly.
				showDialog();

				if(flag == 0){
					final String userNameStored = lastLoginExtra.getString("user_name");
					final String passwordStored = lastLoginExtra.getString("password");
					
					// The callback dismisses the dialog first. On retCode 0 it saves the session,
					// notifies the caller, reports the login to AdManager and closes the
					// container; otherwise loginFail puts the login form back.
					UserAction.getInstance().login(userNameStored , passwordStored, new ICallback() {

						@Override
						public void onCallback(int retCode, JSONObject obj) {
							
							dismissDialog();
							if(retCode == 0){
								Log.d("login success");
								
								// Built from the saved credentials plus type and user_id from the
								// response; flag 0 is the value onCreate checks to choose this
								// password path.
								UserInfo info = new UserInfo();
								info.setUserName(userNameStored);
								info.setPassword(passwordStored);
								info.setStatus(16);
								info.setFlag(0);
								info.setType(obj.optInt("type"));
								info.setUid(obj.optString("user_id"));
								UserManager.getInstance().storeUserInfo(ActivityContainer.this, info);
								// Null when the container was opened by another action or recreated.
								if (loginCallback != null) loginCallback.onCallback(0, obj);
								
								// Ad payload: the app info map gets the user id and type under
								// user_data and the device info under extra_data before onLogin is
								// called.
								Map<String, Object> userData = new HashMap<String, Object>();
								userData.put("user_id", obj.optString("user_id"));
								userData.put("type", obj.optInt("type"));
								Map<String, Object> appInfo = ADHelper.getAppInfo();
								appInfo.put("user_data", userData);
								appInfo.put("extra_data", ADHelper.getDeviceInfo());
								
								AdManager.getInstance().onLogin(
										ActivityContainer.this,
										appInfo);
								// Finishing ends the login UI, and onDestroy then clears
								// isLoginUIShowed.
								finish();
							}else{
								loginFail(obj);
							}
							
						}
					});
				}else{
					// A missing type defaults to 1, which goes to openLogin.
					if (lastLoginExtra.getInt("type", 1) == 2) {
						dialog.dismiss();
						// second login fragment
						onFragmentChange(FragmentID.SECOND_LOGIN_FRAGMENT, lastLoginExtra);
					} else {
						final String userName = lastLoginExtra.getString("user_name");
						Log.d("userName = "+userName);
						// openLogin gets the stored user name and the flag; on success the same
						// flag is written back into the stored user info.
						UserAction.getInstance().openLogin( userName, flag,  new ICallback() {

							@Override
							public void onCallback(int retCode, JSONObject obj) {
								dismissDialog();
								if (retCode == 0) {
									Log.i("open login success");
									// Unlike the password path, the user info is built from the
									// response, and then flag, status and type are overwritten.
									UserInfo userInfo = UserInfo.jsonToUserInfo(obj);
									
									userInfo.setFlag(flag);
									userInfo.setStatus(16);
									userInfo.setType(obj.optInt("type"));
									UserManager.getInstance().storeUserInfo(
											ActivityContainer.this, userInfo);
									
									if (loginCallback != null) loginCallback.onCallback(0, obj);
									
									Map<String, Object> userData = new HashMap<String, Object>();
									userData.put("user_id", obj.optString("user_id"));
									userData.put("type", obj.optInt("type"));
									Map<String, Object> appInfo = ADHelper.getAppInfo();
									appInfo.put("user_data", userData);
									appInfo.put("extra_data", ADHelper.getDeviceInfo());
									
									AdManager.getInstance().onLogin(
											ActivityContainer.this,
											appInfo);
									finish();
								} else {
									loginFail(obj);
								}

							}
						});

					}
				}
				
			}

			// Set even while an automatic login is still running, so a LOGIN request during it is
			// ignored.
			isLoginUIShowed = true;
		
		}
	
		
	}
	
	/**
	 * Shows the server's msg text when a response object came back, or the generic hg_login_error
	 * string when it is null. It then falls back to the login form with no extra.
	 */
	private void loginFail(JSONObject obj){
		
		Log.d("login fail");
		if(obj == null){
			Toast.makeText(ActivityContainer.this,getResString("hg_login_error"), Toast.LENGTH_LONG).show();	
		}else{
			Toast.makeText(ActivityContainer.this,obj.optString("msg"), Toast.LENGTH_LONG).show();	
		}
		
		onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
		
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Null means no user was stored, which onCreate treats as a request to show the login form.
	 */
	private Bundle getLoginExtra(){

		return UserManager.getInstance().getStoredUserInfo(ActivityContainer.this);

	}
	
	/**
	 * 触发登录，支付等等UI的打开 如果登录UI已经打开，将不打开新的UI
	 * 
	 * @param context
	 *            当前Context
	 * @param action
	 *            触发动作
	 * @param extraData
	 *            扩张数据
	 * @param callback
	 *            回调
	 */
	public static void invokeAction(Context context,int action,Bundle extraData,ICallback callback){

		// Only LOGIN is guarded and records a callback; the pay actions open the pay container, and
		// every other action starts a new activity.
		switch (action) {
		case ActionType.LOGIN:
			// A second LOGIN while the UI is up is dropped and its callback is not stored, so the
			// earlier caller keeps receiving the result.
			if(isLoginUIShowed){
				return;
			}
			loginCallback = callback;
			break;
		case ActionType.PAY_LIST:
		case ActionType.PAY_WEB:
			// Pay actions never start this activity; they return after delegating.
			PayActivityContainer.invokeAction(context, action, extraData, callback);
			return;
		default:
			break;
		}
		
		Intent intent = new Intent();
		intent.setClass(context, ActivityContainer.class);
		// Example: invokeAction(ctx, ActionType.LOGIN, b, cb) sends TYPE=0x21 and ACTION_PARAMS=b.
		// onCreate only checks that extras exist and reads neither value.
		intent.putExtra(ActionType.TYPE, action);
		intent.putExtra(ACTION_PARAMS, extraData);
		context.startActivity(intent);
	}

	/**
	 * 在跳转前切换到想要展示的Fragment
	 * 
	 * @param toFragment
	 *            FragmentType
	 * @param extra
	 *            扩展数据
	 */
	@Override
	public void onFragmentChange(int toFragment,Bundle extra) {

		// Every call begins a fresh transaction; an id with no case below begins one that is never
		// committed, so nothing changes.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		
		switch (toFragment) {

		case FragmentID.LOGIN_FRAGMENT:
			Log.d("change to LoginFragment");
			// Each fragment instance is created once per container and reused on later switches to
			// the same screen.
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			// The static setters run before commit, so the callback, extra and title bar are in
			// place when the transaction executes.
			LoginFragment.setCallback(loginCallback);
			LoginFragment.setExtra(extra);
			LoginFragment.setTitleBar(this);

			fragmentTransaction.replace(getResId("hg_container_layout_main_frame"), loginFragment);
			fragmentTransaction.addToBackStack(null);
			// A failed automatic login comes back here, also after the app went to the background.
			fragmentTransaction.commitAllowingStateLoss();
			break;

		case FragmentID.SIGN_UP_FRAGMENT:
			Log.d("change to SignUpFragment");
			// Only this case updates the title text and back button here; the others only hand the
			// title bar to the fragment.
			titleText.setText(getResString("hg_sign_up_titlebar_text"));
			backImage.setVisibility(View.VISIBLE);
			
			SignUpFragment.setCallback(loginCallback);
			SignUpFragment.setExtra(extra);
			SignUpFragment.setTitleBar(this);
			
			if(signUpFragment==null){
				signUpFragment = new SignUpFragment();
			}

			fragmentTransaction.replace(getResId("hg_container_layout_main_frame"), signUpFragment);
			fragmentTransaction.addToBackStack("sign_up");
			fragmentTransaction.commit();
			break;

		case FragmentID.FORGET_PWD_FRAGMENT:
			Log.d("change to ForgetPwdFragment");
			// Unlike the other cases, no callback is passed for this screen.
			ForgetPwdFragment.setExtra(extra);
			ForgetPwdFragment.setTitleBar(this);
			
			if(forgetFragment==null){
				forgetFragment = new ForgetPwdFragment();
			}

			fragmentTransaction.replace(getResId("hg_container_layout_main_frame"), forgetFragment);
			fragmentTransaction.addToBackStack("forget");
			fragmentTransaction.commit();
			break;

		case FragmentID.SECOND_LOGIN_FRAGMENT:
			Log.d(" change to second login fragment");

			SecondLoginFragment.setCallback(loginCallback);
			SecondLoginFragment.setExtra(extra);
			if(secondLoginFragment == null){
				secondLoginFragment = new SecondLoginFragment();
			}
			SecondLoginFragment.setTitleBar(this);

			fragmentTransaction.replace(getResId("hg_container_layout_main_frame"), secondLoginFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case FragmentID.BIND_ACCOUNT_FRAGMENT:
			Log.d("chage to bind fragment!");
			if(bindFragment == null){
				bindFragment = new BindFragment();
			}
			BindFragment.setCallback(loginCallback);
			BindFragment.setExtra(extra);
			BindFragment.setTitleBar(this);

			fragmentTransaction.replace(getResId("hg_container_layout_main_frame"), bindFragment);
			fragmentTransaction.addToBackStack("bind");
			fragmentTransaction.commit();
			break;
		case FragmentID.FACEBOOK_WEB_FRAGMENT:
			Log.d(" change to facebook web login fragment");
			if (facebookFragment == null) {
				facebookFragment = new FacebookFragment();
			}
			FacebookFragment.setCallback(loginCallback);
			FacebookFragment.setExtra(extra);
			FacebookFragment.setTitleBar(this);
			fragmentTransaction.replace(getResId("hg_container_layout_main_frame"),facebookFragment);
			fragmentTransaction.addToBackStack("facebook");
			fragmentTransaction.commit();
			break;
			
		}	

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the decor view, including on its left or top edge where x or y is 0, are
		// reported as handled without reaching super.onTouchEvent; for example, x = -10 returns
		// true directly.
		boolean result = true;
		int width = getWindow().getDecorView().getWidth();
		int height = getWindow().getDecorView().getHeight();

		int x = (int) event.getX();
		int y = (int) event.getY();

		if (x >0 && y>0 && x < width && y< height) {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key-down returns false without calling super, which bypasses Activity's default
		// back-key handling in onKeyDown.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// Cleared first, so a new LOGIN request is accepted even while this screen is closing.
		isLoginUIShowed = false;
		
		// On either login screen, back closes the container instead of popping the back stack,
		// because popping the login entry would leave the frame empty. On other screens super pops
		// back to the previous fragment.
		if(loginFragment != null && loginFragment.isVisible()){
			finish(); 
		}else if (secondLoginFragment != null && secondLoginFragment.isVisible()) {
			finish();
		}else{
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		isLoginUIShowed = false;
		// The fragments' title bar is static; a newer container may already hold it.
		if (BaseFragment.titleBar == this) BaseFragment.setTitleBar(null);
	}

	@Override
	public void onBackPress() {

		isLoginUIShowed = false;
		// Fragments call this through IBackPress; it behaves the same as tapping the title-bar
		// arrow.
		onBackPressed();
	}
	
	/**
	 * Exposes the static callback, so code outside this container can reach the caller of the last
	 * accepted LOGIN.
	 */
	public static ICallback getLoginCallback(){
		return loginCallback;
	}

	@Override
	public void onShowFloatWidget() {

	}
	
	
	public static boolean isLoginUIShowed() {
		return isLoginUIShowed;
	}
	
	public static void setLoginUIStatus(boolean isShowed){
		// Lets other code set or reset the guard that invokeAction checks for LOGIN.
		isLoginUIShowed = isShowed;
	}

	@Override
	public void onClick(View v) {

		if(v == backImage){
			onBackPressed();
		}
		
	}

	@Override
	public void setTitleText(String titleText) {

		// Views stay null until onCreate binds them, so these title-bar calls do nothing before
		// then.
		if(this.titleText != null){
			this.titleText.setText(titleText);
		}
		
	}

	@Override
	public void showBackButton() {
		if(backImage != null){
			backImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideBackButton() {
		if(backImage != null){
			backImage.setVisibility(View.GONE);
		}
	}

}
