/*
 * Classifies and checks account input: user names, passwords, e-mail addresses, phone numbers and
 * SMS codes. validateUserNameType tries phone, then e-mail, then custom name, then one-click name,
 * and returns the constant of the first match, so a string that fits two kinds gets the earlier
 * one. validateUserName only turns that result into a boolean.
 */
package com.hg.i18n.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HIGH GAME Account validator
 * 
 * 
 */
public class Validator {

	private static final String TAG = "HIGHGAME"; 
		
	/**
	 * The two lookaheads reject strings made only of digits or only of letters, then 6 to 12 ASCII
	 * letters and digits must follow: abc123 matches, but abcdef and 123456 do not.
	 */
	private static final String regexCustomName = "^(?!\\d+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
	private static final String regexEmail = "^([-_\\.]?[a-zA-Z0-9])*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$";
	
	private static final Pattern phoneNumPattern = Pattern.compile("^((13[0-9])|(15[^4, 0-9])|(18[0,5-9]))[0-9]{8}$");
	private static final Pattern emailPattern = Pattern.compile(regexEmail);
	private static final Pattern customPattern = Pattern.compile(regexCustomName);

	public static final int INVALID_NAME = -1;
	public static final int PHONE_NUMBER = 1;
	public static final int EMAIL = 2;
	public static final int CUSTOM_NAME = 3;
	public static final int ONE_CLICK = 4;
	
	/**
	 * 根据userNam给UserName分类
	 * 1表示手机号码，2表示邮箱，3表示自定义用户名，4表示一键注册用户名
	 * @param userName
	 * @return
	 */
	public static int validateUserNameType(String userName){
		if (validatePhoneNum(userName))
			return PHONE_NUMBER;
		if (validateEmail(userName))
			return EMAIL;
		if (validateCustomUserName(userName))
			return CUSTOM_NAME;
		if (validateOneClickName(userName))
			return ONE_CLICK;

		return INVALID_NAME;
	}
	
	public static boolean validateOneClickName(String userName) {
		boolean isOneClickName = false;

		// 一键注册用户名为10位数字
		if (userName.length() == 10) {
			try {
				// The parsed value is discarded; only whether parsing succeeds matters. For
				// example, 0123456789 passes and 012345678a fails.
				Long.parseLong(userName);
				isOneClickName = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("validateOneClickName: " + userName + ", is not a valid one_click_user name");
			}
		}
		return isOneClickName;
	}
	
	/**
	 * 用户名验证。 验证邮箱，手机号，6-12位自定义用户名或一键注册用户名
	 * 任意其一即可
	 * 
	 * @param userName
	 * @return
	 */
	public static boolean validateUserName(String userName) {
		boolean isValidate = false;

		switch (validateUserNameType(userName)) {
		case PHONE_NUMBER:
		case EMAIL:
		case CUSTOM_NAME:
		case ONE_CLICK:
			isValidate = true;
			break;
		case INVALID_NAME:
		default:
			isValidate = false;
			break;
		}

		return isValidate;
	}
	
	public static boolean validatePassword(String password) {
		boolean isValid = false;
		if ( password != null ) {
			// Only the length counts, 6 to 32 characters inclusive; the content is not checked.
			int length = password.length();
			if (length >= 6 && length <= 32)
				isValid = true;
		}
		
		return isValid;
	}

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return
	 */
	public static boolean validateEmail(String email) {
		boolean result = false;
		// The quick @ check runs first, so strings without @ skip both the full pattern and the
		// log line.
		if ( email != null && Pattern.matches(".*@.*", email) ) {
			Matcher m = emailPattern.matcher(email);
			result = m.matches();
			Log.d("validateEmail: " + email + ", is " + result);
		}

		return result;
	}

	/**
	 * 验证手机号
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean validatePhoneNum(String phoneNum) {
		boolean isPhoneNum = false;
		if ( null != phoneNum && phoneNum.length() == 11 ){
			try {
				// A non-digit first character makes valueOf throw, and the catch turns that into
				// false.
				int begin = Integer.valueOf(phoneNum.substring(0, 1));		//	得到首位数字。
				Log.d("begin: " + begin);
				if(begin == 1){		//	首位为1再判断是否全为数字。
					// Only whether the whole string parses matters: 13800138000 passes, while
					// 23800138000 fails at the first-digit check.
					Long.parseLong(phoneNum);
					isPhoneNum = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("validatePhoneNum: " + phoneNum + ", is not number");
			}
		}
		return isPhoneNum;
	}
	
	/**
	 * 自定义用户名验证（ 6~12位，字母+数字，但不能全是字母或全是数字需为混合，首字母为字母。）
	 * @param customName
	 * @return
	 */
	public static boolean validateCustomUserName( String customName ){
	   boolean isValidate = false;
	   if (null != customName){
		   int length = customName.length();
		   // For example, a12345 passes, 1abc23 fails the first-letter check, and abcdefg fails
		   // the pattern's mixed rule.
		   if (length >= 6 && length <= 12){
			   String charBegin = "[a-zA-Z]"; 
			   String testBegin  = customName.substring(0,1);		//	取得首字母。
			   boolean isBeginChar = Pattern.matches(charBegin, testBegin);		//	判断是否为英文字母。
			   if(isBeginChar)		//	为英文字母则继续判断剩下的所有的字母和数字的组合。
		   			isValidate = customPattern.matcher(customName).matches();		//	使不包含@和.来避免邮箱和手机号。
		   }
	   }
       return isValidate;
	}
	
	//是否包含空格或者 制表符, 
	//true: 不包含空格或者 制表符
	//false: 包含空格或者 制表符
	public static boolean isNotContainSpace(String str){
	    // An empty string does not match, since at least one character is required, so it returns
	    // false.
	    String regex = "^[^\\s]+$";                   //正则表达式
		
	    Pattern pt = Pattern.compile(regex);
	    Matcher mc = pt.matcher(str);
	    return mc.matches();
	}

	/**
	 * 短信验证码验证
	 * @param smsCode
	 * @return
	 */
	public static boolean validateSMSCode(String smsCode) {
		// Blank input is rejected before matching. Otherwise exactly six ASCII digits are required
		// with no spaces around them, so 123456 passes and 12345 fails.
		if(smsCode!= null && !smsCode.isEmpty() && !smsCode.trim().isEmpty()){
			 String onlyNum = "^([0-9]{6})$";
			 Pattern pattern = Pattern.compile(onlyNum);
			 Matcher matcher = pattern.matcher(smsCode);
			 return matcher.matches();
		 }else
			 return false;
	}
}
