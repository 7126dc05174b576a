// Stand-in for the maker's mc library: debug and error logging through android.util.Log.
package com.galmetra.android.mc.log;

import android.util.Log;

public class LoggerUtils {

	private static final String TAG = "defaults";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void error(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag == null ? TAG : tag, msg, e);
	}
}
