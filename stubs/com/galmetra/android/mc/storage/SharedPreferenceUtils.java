// Stand-in for the maker's mc library: typed access to the app's default SharedPreferences.
package com.galmetra.android.mc.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

	public static SharedPreferences getSharePreference() {
		Context c = ApplicationCache.context;
		return c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/** 按类型读取，值不存在时返回默认值 */
	@SuppressWarnings("unchecked")
	public static <T> T getMemory(String key, T defaultValue, Class<T> type) {
		SharedPreferences sp = getSharePreference();
		if (!sp.contains(key)) {
			return defaultValue;
		}
		Object v;
		if (type == Integer.class) {
			v = sp.getInt(key, 0);
		} else if (type == Long.class) {
			v = sp.getLong(key, 0L);
		} else if (type == Boolean.class) {
			v = sp.getBoolean(key, false);
		} else if (type == Float.class) {
			v = sp.getFloat(key, 0f);
		} else {
			v = sp.getString(key, null);
		}
		return (T) v;
	}

	/** 按值的类型保存，null则删除 */
	public static void setMemory(String key, Object value) {
		SharedPreferences.Editor e = getSharePreference().edit();
		if (value == null) {
			e.remove(key);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			e.putFloat(key, (Float) value);
		} else {
			e.putString(key, value.toString());
		}
		e.commit();
	}
}
