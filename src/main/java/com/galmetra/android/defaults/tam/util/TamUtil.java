package com.galmetra.android.defaults.tam.util;

import com.galmetra.android.defaults.tam.model.domain.LaunchSignInfo;
import com.galmetra.paas.sdk.util.SdkContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 培训活动工具类
 */
public class TamUtil {

	/** 微课程 */
	public static final String MICRO_COURSE = "MICRO_COURSE";

	/**
	 * 签到的有效截止时间，格式 yyyy-MM-dd HH:mm；没有截止时间时为空串。
	 */
	public static String getExtensionTime(LaunchSignInfo signInfo) {
		if (signInfo == null) {
			return "";
		}
		Date endTime = signInfo.getEndTime();
		if (endTime == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(endTime);
	}

	/**
	 * 微课程/微站的页面地址（服务器的 page/micro_course 或 page/micro_website 页面）。
	 *
	 * @param microType  MICRO_COURSE 或 MICRO_WEBSITE
	 * @param activityId 所属培训活动（这里的页面不用）
	 * @param materialId 微课程或微站的id
	 * @param nodeId     活动中的环节（这里的页面不用）
	 */
	public static String getMircoActivityLink(String microType, String activityId, String materialId, String nodeId) {
		StringBuilder url = new StringBuilder(SdkContext.openServerUrl);
		url.append("page/").append(MICRO_COURSE.equals(microType) ? "micro_course" : "micro_website");
		url.append("?id=").append(materialId);
		return url.toString();
	}
}
