/*
 * Hands the question to WifiUtil, so any connected network type counts.
 */
package com.belrovia.core.util;

import android.content.Context;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		return WifiUtil.isNetworkConnected(context);
	}
}
