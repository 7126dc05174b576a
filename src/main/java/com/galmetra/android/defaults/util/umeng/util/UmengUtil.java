package com.galmetra.android.defaults.util.umeng.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计（这里没有统计服务，只写日志）
 */
public class UmengUtil {
	private static final String TAG = "UmengUtil";
	private Context context;

	public UmengUtil(Context context) {
		this.context = context;
	}

	public void recordEvent(String eventId, String value) {
		Log.d(TAG, eventId + "=" + value);
	}

	public void recordLoginStart(boolean networkConnected) {
		Log.d(TAG, "login_start network=" + networkConnected);
	}

	/** 模块的结束 */
	public void moduleEnterEnd(String moduleCode) {
		MobclickAgent.onPageEnd(moduleCode);
	}
}
