/*
 * Gives the connection type for log lines, and passes the local IP lookup straight to the core
 * network utility.
 */
package com.ixraro.cyisdk.mbi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixraro.cyisdk.core.utils.NetWorkUtil;

public class NetWorkUtils {

	/**
	 * 网络类型: wifi, 移动网络的子类型名(如 LTE), 无网络时为 null
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if(info == null || !info.isConnected()) {
			return null;
		}
		if(info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// A connection that is neither Wi-Fi nor mobile, such as an Ethernet link, reports its
		// type name instead.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
	}

	public static String getLocalIpAddress(Context context) {
		return NetWorkUtil.getLocalIpAddress(context);
	}
}
