/*
 * Integer action codes for ActivityContainer.invokeAction; TYPE is the intent extra key that
 * carries the code.
 */
package com.hg.i18n.core.ui;

/**
 * 
 * 此类描述的是界面跳转类型.可参照此类添加跳转类型
 *
 */
public class ActionType {
	public static final int LOGIN = 0x21;
	public static final String TYPE = "TYPE";
	public static final int PAY_LIST = 0x26;
	public static final int PAY_WEB = 0x27;
	public static final int HOME_PAGE = 0x44;

	public static final int CUSTOME_PAGE = 0x45;

}
