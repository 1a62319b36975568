/*
 * Uses one static timestamp shared by all callers; two calls 500 ms apart return true, since each
 * call records its time.
 */
package com.lorleto.zhongtai.tools;

public class CommonUtils {
	private static long lastClickTime;

	/**
	 * 与上一次调用相隔不到800毫秒时为快速重复点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		lastClickTime = time;
		return interval >= 0 && interval < 800;
	}
}
