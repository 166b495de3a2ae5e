/*
 * Saves one account's fields under fixed keys in a private preferences file and reads them back as
 * a Bundle. Whether an account counts as stored depends only on the user_name key. Clearing either
 * wipes the whole file or drops just the password.
 */
package com.hg.i18n.core.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Keeps the last logged-in account in SharedPreferences.
 */
public class UserManager {

	private static final String PREFS = "hg_user_info";

	private static UserManager instance = new UserManager();

	private UserManager() {
	}

	public static UserManager getInstance() {
		return instance;
	}

	/**
	 * Every method goes through this one private file, so all keys share one store and clear()
	 * empties it completely.
	 */
	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void storeUserInfo(Context context, UserInfo info) {
		// commit() writes synchronously, so a read right after storing sees the new values; a null
		// string counts as removing that key.
		prefs(context).edit()
				.putString("user_name", info.getUserName())
				.putString("password", info.getPassword())
				.putInt("status", info.getStatus())
				.putInt("flag", info.getFlag())
				.putInt("type", info.getType())
				.putString("uid", info.getUid())
				.putString("access_token", info.getAccessToken())
				.commit();
	}

	/**
	 * The stored account, or null when none is stored.
	 */
	public Bundle getStoredUserInfo(Context context) {
		SharedPreferences sp = prefs(context);
		// user_name alone marks a stored account, so storing a UserInfo with a null user name
		// leaves nothing this method will return.
		if (!sp.contains("user_name")) {
			return null;
		}
		Bundle b = new Bundle();
		b.putString("user_name", sp.getString("user_name", null));
		b.putString("password", sp.getString("password", null));
		b.putInt("status", sp.getInt("status", 0));
		b.putInt("flag", sp.getInt("flag", 0));
		// A missing type reads as 1, unlike status and flag, which default to 0.
		b.putInt("type", sp.getInt("type", 1));
		b.putString("uid", sp.getString("uid", null));
		b.putString("access_token", sp.getString("access_token", null));
		return b;
	}

	/**
	 * Forgets the stored account: the next login shows the form.
	 */
	public void clearUserInfo(Context context) {
		prefs(context).edit().clear().commit();
	}

	public void clearPassword(Context context) {
		// user_name stays, so getStoredUserInfo still returns a Bundle, now with a null password.
		prefs(context).edit().remove("password").commit();
	}
}
