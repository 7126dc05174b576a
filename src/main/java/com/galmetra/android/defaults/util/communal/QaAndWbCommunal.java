/*
 * Names a new photo file in the app's external pictures directory, using the current time down to
 * the millisecond.
 */
package com.galmetra.android.defaults.util.communal;

import android.os.Environment;

import com.galmetra.android.mc.storage.ApplicationCache;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 问答、微博等模块的公用方法
 */
public class QaAndWbCommunal {

	/**
	 * 新建一个保存照片的文件（应用的图片目录下，按拍摄时间命名）
	 */
	public static File generateFile() throws IOException {
		File dir = ApplicationCache.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Null means external storage is not available; this is reported as an IOException.
		if (dir == null) {
			throw new IOException("no external storage");
		}
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		// Only the name is made, and nothing is written to disk; two calls in the same millisecond
		// get the same name.
		return new File(dir, "IMG_" + name + ".jpg");
	}
}
