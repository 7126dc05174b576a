// Stand-in for the maker's mc library: resource access through ApplicationCache.context.
package com.galmetra.android.mc.util;

import com.galmetra.android.mc.storage.ApplicationCache;

public class ResourcesUtils {

	public static String getString(int resId) {
		return ApplicationCache.context.getString(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		return ApplicationCache.context.getString(resId, formatArgs);
	}

	public static int getColor(int resId) {
		return ApplicationCache.context.getResources().getColor(resId, null);
	}
}
