// Stand-in for the maker's mc library: connectivity checks through ConnectivityManager.
package com.galmetra.android.mc.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmetra.android.mc.storage.ApplicationCache;

public class NetUtils {

	public static boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork() {
		if (ApplicationCache.context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) ApplicationCache.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
