/*
 * Builds the path of the image cache folder inside the app's internal cache directory.
 */
package com.galmetra.android.defaults.util;

import com.galmetra.android.mc.storage.ApplicationCache;

import java.io.File;

/**
 * 应用的文件路径
 */
public class AppFilePath {

	/** 图片缓存目录 */
	public static String getImageCachePath() {
		// Returns the path only; the folder is not created here.
		return new File(ApplicationCache.context.getCacheDir(), "images").getAbsolutePath();
	}
}
