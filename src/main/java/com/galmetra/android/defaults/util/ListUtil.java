/*
 * Null-tolerant emptiness checks for lists, where null counts as empty.
 */
package com.galmetra.android.defaults.util;

import java.util.List;

/**
 * 列表工具类
 */
public class ListUtil {

	public static boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmptyList(List<?> list) {
		return !isEmptyList(list);
	}
}
