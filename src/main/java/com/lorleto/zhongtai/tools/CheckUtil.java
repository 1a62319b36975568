/*
 * Checks a phone number's format. Pattern.matches needs the whole string, so 13722223333 passes
 * and 1372222333 fails.
 */
package com.lorleto.zhongtai.tools;

import java.util.regex.Pattern;

public class CheckUtil {

	/**
	 * 大陆手机号：11位，13至19开头
	 */
	public static boolean isMobileNO(String mobiles) {
		return Pattern.matches("1[3-9]\\d{9}", mobiles);
	}
}
