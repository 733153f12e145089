package com.norvilor.gaws.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

/**
 * Network state checks.
 */
public class NetworkUtil {
	/**
	 * True when the active connection is mobile data (3G/LTE) rather than Wi-Fi; the screens then
	 * warn once that watching uses the data plan.
	 */
	public static boolean Is3GAvailable(Context c) {
		try {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "NetworkUtil Is3GAvailable() ex:" + e.getMessage());
		}
		return false;
	}
}
