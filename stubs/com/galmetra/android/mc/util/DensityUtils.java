// Stand-in for the maker's mc library: screen metrics.
package com.galmetra.android.mc.util;

import android.content.Context;

public class DensityUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
