package com.galmetra.android.defaults.tmc.model.service;

import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;

import java.util.Date;
import java.util.List;

/**
 * 微课服务（远程接口）
 */
public interface TmcService {

	/**
	 * 可选课程：当前用户可选而尚未选的微课
	 */
	List<TimeMicroCourse> findOptionalMicroCourses();

	/**
	 * 进入学习：当前用户已选的微课
	 */
	List<TimeMicroCourse> findLearningMicroCourses();

	/**
	 * 按关键字（标题）搜索当前用户可见的微课
	 */
	List<TimeMicroCourse> searchMicroCourses(String key);

	/**
	 * 选课，学习期限 startStudyTime 至 endStudyTime
	 */
	void selectMicroCourse(String courseId, Date startStudyTime, Date endStudyTime);

	/**
	 * 取已选微课的学习信息（含学习页面地址 detailUrl）
	 */
	TimeMicroCourse getMicroCourseInfo(String courseId);
}
