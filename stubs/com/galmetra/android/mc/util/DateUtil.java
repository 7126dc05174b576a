// Stand-in for the maker's mc library: date formatting.
package com.galmetra.android.mc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** 日期与时间之间以空格分隔 */
	public static String formatDateSpace(Date date) {
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}
}
