package com.galmetra.android.defaults.tam.model.service;

import com.galmetra.android.defaults.tam.model.domain.LaunchSignInfo;
import com.galmetra.android.defaults.tam.model.domain.TamActivityInfo;

/**
 * 培训活动服务（远程接口）
 */
public interface TamService {

	/**
	 * 取培训活动详情；needAuthority 为 true 时服务端检查当前用户能否查看
	 */
	TamActivityInfo getActivityInfo(String activityId, boolean needAuthority);

	/**
	 * 发布签到，返回签到ID
	 */
	String publishSignInfoV2(LaunchSignInfo signInfo);
}
