/*
 * Base activity that gives subclasses resource lookup by name, one reusable progress dialog and
 * toast, and AdManager resume/stop reporting tied to onResume and onPause.
 */
package com.hg.i18n.core.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.hg.i18n.ad.library.AdManager;

public class BaseActivity extends Activity {


	protected ProgressDialog dialog = null;
	protected Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	protected String getResString(String name){
		
		return getString(getResId(name, "string"));
	}

	/**
	 * Resolves by name in the app package. An unknown name yields 0, and getResString then fails
	 * inside getString.
	 */
	protected int getResId(String name,String type){
		return getResources().getIdentifier(name, type, getPackageName());
	}
	
	protected int getResId(String name){
		return getResId(name, "id");
	}
	
	/**
	 * Created on first use and reused afterwards; later calls only refresh the message and show
	 * the dialog again if it is hidden.
	 */
	protected void showDialog(){
		
		if (dialog == null) {
			// Indeterminate and not cancelable, so only dismissDialog or dismiss closes it.
			dialog = ProgressDialog.show(this, null,
					getResString("hg_progress_dialog_text"), true, false);	
		}else{
			dialog.setMessage(getResString("hg_progress_dialog_text"));
			if(!dialog.isShowing()){
				dialog.show();
			}
			
		}
	}
	
	protected void showDialog(String msg){
		
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,
					msg, true, false);	
		}else{
			dialog.setMessage(msg);
			if(!dialog.isShowing()){
				dialog.show();
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdManager.getInstance().onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pause is reported to AdManager as onStop, pairing with onResume above.
		AdManager.getInstance().onStop(BaseActivity.this);
	}
	
	protected void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	protected void showToast(String msg){
		
		if(toast == null){
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super, so the dialog window is not left attached to a destroyed
		// activity.
		dismissDialog();
		super.onDestroy();
	}

}
