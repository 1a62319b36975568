/*
 * Checks connectivity through ConnectivityManager. No active network gives a null NetworkInfo and
 * so false, and a present but unconnected network also gives false.
 */
package com.lorleto.zhongtai.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtils {

	/**
	 * 当前网络是否已连接
	 */
	public static boolean isNetworkReachable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
