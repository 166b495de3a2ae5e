package com.hg.i18n.core.ui;

/**
 * Fragment ID, 用于切换Fragment时的标识
 */
public interface FragmentID {
	/** 登录Fragment */
	int LOGIN_FRAGMENT = 16;
	/** 注册Fragment */
	int SIGN_UP_FRAGMENT = 17;
	/** 忘记密码Fragment */
	int FORGET_PWD_FRAGMENT = 18;
	/** 登出Fragment */
	int QUIT_FRAGMENT = 19;
	/** 充值列表 Fragment */
	int PAY_LIST_FRAGMENT = 20;
	/** 网络充值Fragment */
	int WEB_PAY_FRAGMENT = 22;
	/** 二次登录界面 */
	int SECOND_LOGIN_FRAGMENT = 23;
	/** 绑定账户界面 */
	int BIND_ACCOUNT_FRAGMENT = 24;
	/** facebook网页界面 */
	int FACEBOOK_WEB_FRAGMENT = 25;
	/** bluepay充值 */
	int BLUE_PAY_FRAGMENT = 32;
	/** mimo充值 */
	int MIMO_PAY_FRAGMENT = 33;
}
