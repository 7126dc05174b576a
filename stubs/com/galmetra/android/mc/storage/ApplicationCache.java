// Stand-in for the maker's mc library: holds the application Context for the library's helpers.
package com.galmetra.android.mc.storage;

import android.content.Context;

public class ApplicationCache {

	/** 应用的Context，由应用启动时设置 */
	public static Context context;
}
