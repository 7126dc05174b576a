// Stand-in for the maker's mc library: the package's version name and code.
package com.galmetra.android.mc.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

	public static String getVersionName(Context context) {
		PackageInfo info = info(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = info(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo info(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
