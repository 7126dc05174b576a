package com.galmetra.android.defaults.home.model.service;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.home.model.domain.MobileApp;
import com.galmetra.android.defaults.home.model.domain.PopularizeInfo;

import java.util.List;
import java.util.Map;

public interface HomeService {

	/**
	 * 加载应用数字提醒
	 *
	 * @param appCodes 应用编码
	 * @return 应用编码 -> 提醒数
	 */
	Map<String, Long> loadReminderByAppCode(List<String> appCodes);

	/**
	 * 当前用户的应用列表
	 */
	List<MobileApp> loadMobileApps();

	/**
	 * 首页推广内容
	 */
	List<PopularizeInfo> loadPopularizeInfos();

	/**
	 * 专题的课程
	 *
	 * @param topicId 专题id
	 */
	List<ElsCourse> loadTopicCourses(String topicId);
}
