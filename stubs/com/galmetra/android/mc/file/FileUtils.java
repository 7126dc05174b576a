// Stand-in for the maker's mc library: file helpers.
package com.galmetra.android.mc.file;

import java.io.File;

public class FileUtils {

	/** 删除文件或整个目录（递归） */
	public static void delete(String path) {
		if (path != null) {
			delete(new File(path));
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
