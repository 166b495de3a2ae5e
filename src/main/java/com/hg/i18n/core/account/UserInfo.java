package com.hg.i18n.core.account;

import org.json.JSONObject;

/**
 * The account the player logged in with, as UserManager stores it.
 */
public class UserInfo {

	private String userName;
	/** the md5 of the password */
	private String password;
	/** 16: logged in */
	private int status;
	/** 0: account login, 1: Facebook, 2: guest */
	private int flag;
	/** the server's account type, 2: guest */
	private int type;
	private String uid;
	private String accessToken;

	/**
	 * The user name, user id and type of a server answer's content.
	 */
	public static UserInfo jsonToUserInfo(JSONObject json) {
		UserInfo info = new UserInfo();
		info.setUserName(json.optString("user_name"));
		info.setUid(json.optString("user_id"));
		info.setType(json.optInt("type"));
		return info;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
