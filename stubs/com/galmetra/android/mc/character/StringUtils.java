// Stand-in for the maker's mc library: blank/empty string checks.
package com.galmetra.android.mc.character;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** 截去最后一个分隔符及其后的内容，无分隔符时原样返回 */
	public static String cutLastSubContent(String s, String sep) {
		if (s == null || sep == null) {
			return s;
		}
		int i = s.lastIndexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}
}
