/*
 * Analytics facade: the event and login-start calls only write debug logs, while moduleEnterEnd
 * forwards a page end to MobclickAgent; the context passed in is not kept.
 */
package com.galmetra.android.defaults.util.umeng.util;

import android.content.Context;

import com.galmetra.android.mc.log.LoggerUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计（这里没有统计服务，只写日志）
 */
public class UmengUtil {

	public UmengUtil(Context context) {
	}

	public void recordEvent(String eventId, String value) {
		LoggerUtils.debug("umeng " + eventId + "=" + value);
	}

	public void recordLoginStart(boolean networkConnected) {
		LoggerUtils.debug("umeng login_start network=" + networkConnected);
	}

	/** 模块的结束 */
	public void moduleEnterEnd(String moduleCode) {
		MobclickAgent.onPageEnd(moduleCode);
	}
}
