/*
 * Base class for the container's fragments. It binds the host activity's interfaces on attach,
 * reports each page's open and close to AdManager, and offers resource, toast, dialog and
 * click-throttling helpers. The extra, callback and title bar are static, so every fragment shares
 * the values the host set last, and the host must set them before committing a fragment. onStart
 * and orientation changes call the empty setScreenPort or setScreenLand hooks, which subclasses
 * override to size themselves.
 */
package com.hg.i18n.core.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.ui.iapi.IBackPress;
import com.hg.i18n.core.ui.iapi.IFragmentChange;
import com.hg.i18n.core.ui.iapi.IShowFloatWidget;
import com.hg.i18n.core.ui.iapi.ITitleBar;
import com.hg.i18n.core.util.ScreenUtil;

import java.util.Map;

/**
 * 
 描述：所有的Fragment继承此类,此类定义了常用的属性字段和方法
 * 
 */
public class BaseFragment extends Fragment {

	/**
	 * Shared by all fragments; holds whatever bundle the last setExtra call passed, null included.
	 */
	private static Bundle extra;

	protected ProgressDialog dialog = null;
	protected Toast toast = null;
	protected Activity activity;

	protected IFragmentChange fragmentChange;
	protected IBackPress backPress;
	protected IShowFloatWidget floatWidget;
	protected static ITitleBar titleBar;

	/**
	 * The caller's login callback as last set by the host; it may be null.
	 */
	protected static ICallback callback;
	protected String packageName;
	protected ScreenUtil su;

	protected static final String TAG = "HIGHGAME";

	

    public static void setTitleBar(ITitleBar titleBar){
    	
    	BaseFragment.titleBar = titleBar;
    }


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// Every field the resource helpers use is set here, so getResId and getResString only work
		// after attach. A host missing any of the three interfaces fails here with a
		// ClassCastException.
		try {
			this.activity = activity;
			fragmentChange = (IFragmentChange) activity;
			backPress = (IBackPress) activity;
			packageName = activity.getPackageName();
			floatWidget = (IShowFloatWidget) activity;
			su = ScreenUtil.getInstance();
		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()
					+ " must implement IFragmentChange and IBackPress");
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, Object> appInfo = ADHelper.getAppInfo();
		// The page name is the subclass's simple name, so the open event here and the close event
		// in onDestroy carry the same key.
		appInfo.put("page_name", BaseFragment.this.getClass().getSimpleName());
		appInfo.put("extra_data", ADHelper.getDeviceInfo());
		AdManager.getInstance().openPage(
				activity,appInfo);
	}
	
	

	@Override
	public void onStart() {

		super.onStart();
		// Applies the layout hook for the orientation current at start; anything other than
		// portrait, including undefined, gets the landscape hook.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {

			setScreenPort();
		} else {

			setScreenLand();
		}
	}

	public static void setCallback(ICallback callback) {

		BaseFragment.callback = callback;
	}

	public static Bundle getExtra() {

		return extra;
	}

	public static void setExtra(Bundle extra) {

		BaseFragment.extra = extra;
	}

	/**
	 * 设置为横屏的尺寸，主要用于配置Fragment的宽度
	 */
	protected void setScreenLand() {

	}

	// 设置为竖屏的尺寸，参考setScreenLand()
	protected void setScreenPort() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change anything; other orientation values are ignored.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			ScreenUtil.getInstance().setOrientation(activity,
					Configuration.ORIENTATION_PORTRAIT);

			setScreenLand();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			ScreenUtil.getInstance().setOrientation(activity,
					Configuration.ORIENTATION_LANDSCAPE);
			setScreenPort();
		}

	}

	protected void showToast(String msg) {

		// One centred toast per fragment, reused so that a new message updates the existing toast.
		if (toast == null) {

			toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {

			toast.setText(msg);
		}

		toast.show();
	}

	protected String getResString(String name) {

		return activity.getString(getResId(name, "string"));
	}

	protected int getResId(String name, String type) {

		// Uses the package name captured in onAttach; an unknown name returns 0.
		return activity.getResources().getIdentifier(name, type, packageName);
	}

	protected int getResId(String name) {

		return getResId(name, "id");
	}
	
	/**
	 * Blocks repeated taps: the view becomes unclickable, and a 5000 ms timer with 1000 ms ticks
	 * restores it in onFinish; the ticks do nothing.
	 */
	protected void disableViewClick(final View v){
		
		v.setClickable(false);
		
		// re-enable the view after 5 seconds
		new CountDownTimer(5000,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				enableViewClick(v);
			}
		}.start();
		
	}
	
	protected void enableViewClick(View v){
		
		// Leaves a view that is already clickable untouched.
		if(!v.isClickable()){
			v.setClickable(true);
		}
		
	}

	/**
	 * Same reuse pattern as BaseActivity.showDialog, but the dialog is attached to the host
	 * activity.
	 */
	protected void showDialog() {

		if (dialog == null) {
			dialog = ProgressDialog.show(activity, null,
					getResString("hg_progress_dialog_text"), true, false);	
		}else{
			dialog.setMessage(getResString("hg_progress_dialog_text"));
			if(!dialog.isShowing()){
				dialog.show();
			}
			
		}
	}

	protected void showDialog(String msg) {

		if (dialog == null) {
			dialog = ProgressDialog.show(activity, null,
					msg, true, false);	
		}else{
			dialog.setMessage(msg);
			if(!dialog.isShowing()){
				dialog.show();
			}
			
		}
	}

	protected void dismissDialog() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();

		}
	}

	@Override
	public void onDestroy() {

		// Set to null after dismissing, so a later showDialog builds a fresh dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The close report mirrors onCreate's openPage call with the same page_name.
		Map<String, Object> appInfo = ADHelper.getAppInfo();
		appInfo.put("page_name", BaseFragment.this.getClass().getSimpleName());
		appInfo.put("extra_data", ADHelper.getDeviceInfo());
		AdManager.getInstance().closePage(
				activity,appInfo);
		super.onDestroy();
	}

}
