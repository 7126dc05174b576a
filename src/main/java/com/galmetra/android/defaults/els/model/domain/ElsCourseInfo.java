/*
 * Holds a course's descriptive data and learning configuration as mirrored from the server into a
 * local table: display fields, the step list and scoring step, study type, production standard and
 * five intro sections. ElsCourse extends it with the user's study record, and ElsUtils.addCourse
 * copies an ElsCourse back down to this type before inserting it locally. Several fields steer
 * behaviour elsewhere: a non-blank courseModifyType triggers a chapter resync, a null
 * courseStandard marks the course unsupported, and a non-blank videoUrl makes the app build one
 * chapter from the course itself.
 */
package com.galmetra.android.defaults.els.model.domain;

import com.galmetra.android.defaults.els.model.enums.ElsCourseStandard;
import java.util.Map;

/**
 * 课程信息（表 els_course_info，与服务端同步；含简介的五个版块）
 */
public class ElsCourseInfo {
	/** 课程id */
	private String id;
	/** 课程名称 */
	private String courseTitle;
	/** 标签 */
	private String tagName;
	/** 学分 */
	private Double score;
	/** 封面地址 */
	private String coverPath;
	/** 讲师 */
	private String teacher;
	/** 分类id */
	private String categoryId;
	/** 分类名称 */
	private String categoryName;
	/** 学时 */
	private Double coursePeriod;
	/** 单视频课程的视频地址（有值时按课程自身生成一个章节） */
	private String videoUrl;
	/** 获得学分的步骤（ElsStep名称） */
	private String stepToGetScore;
	/** 学习类型（ElsStudyType名称） */
	private String courseStudyType;
	/** 制作标准 */
	private ElsCourseStandard courseStandard;
	/** 选课是否需要审批 */
	private Boolean needApproval;
	/** 是否开放讨论区 */
	private Boolean openDsc;
	/** 全部步骤，逗号分隔的ElsStep名称 */
	private String allSteps;
	/** 页面类型 */
	private String pageType;
	/** 课程修改类型 */
	private String courseModifyType;
	/** 步骤到下一步骤的映射（不入库） */
	private Map<String, String> stepToNextMap;
	/** 课程目标 */
	private String objectives;
	/** 课程大纲 */
	private String outline;
	/** 面向对象 */
	private String orientObj;
	/** 讲师介绍 */
	private String teacherIntroduction;
	/** 课程意义 */
	private String meaning;

	/**
	 * Also the key ElsUtils.initElsCourseInfo uses to pick this course out of the map
	 * ElsSyncCtrl.getCourseInfo returns.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Credit as a Double, a separate value from the Float evaluation score in CoursePaper.
	 */
	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Double getCoursePeriod() {
		return coursePeriod;
	}

	public void setCoursePeriod(Double coursePeriod) {
		this.coursePeriod = coursePeriod;
	}

	/**
	 * ElsUtils.isNeedMakeSco returns true only when this is non-blank; null or blank leaves the
	 * course with its own chapter rows.
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * ElsDetailUtil.setStepToGetScore matches it case-insensitively against ElsStep names; null or
	 * unmatched text is shown as the course-study step.
	 */
	public String getStepToGetScore() {
		return stepToGetScore;
	}

	public void setStepToGetScore(String stepToGetScore) {
		this.stepToGetScore = stepToGetScore;
	}

	/**
	 * Matched case-insensitively by ElsDetailUtil.setCourseType: MUST and SELECTIVE show a badge,
	 * while SELF, null or any other text hides it.
	 */
	public String getCourseStudyType() {
		return courseStudyType;
	}

	public void setCourseStudyType(String courseStudyType) {
		this.courseStudyType = courseStudyType;
	}

	/**
	 * Null makes ElsUtils.isSupportCourse return false; KUAIKE makes ElsSco.getStudyRate ignore
	 * playback position and report only 0 or 100.
	 */
	public ElsCourseStandard getCourseStandard() {
		return courseStandard;
	}

	public void setCourseStandard(ElsCourseStandard courseStandard) {
		this.courseStandard = courseStandard;
	}

	/**
	 * Boxed, so null when unset; unboxing it directly would throw.
	 */
	public Boolean getNeedApproval() {
		return needApproval;
	}

	public void setNeedApproval(Boolean needApproval) {
		this.needApproval = needApproval;
	}

	public Boolean getOpenDsc() {
		return openDsc;
	}

	public void setOpenDsc(Boolean openDsc) {
		this.openDsc = openDsc;
	}

	public String getAllSteps() {
		return allSteps;
	}

	public void setAllSteps(String allSteps) {
		this.allSteps = allSteps;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	/**
	 * Any non-blank value makes ElsUtils.isCourseModified resync this course's chapters and return
	 * true.
	 */
	public String getCourseModifyType() {
		return courseModifyType;
	}

	public void setCourseModifyType(String courseModifyType) {
		this.courseModifyType = courseModifyType;
	}

	public Map<String, String> getStepToNextMap() {
		return stepToNextMap;
	}

	public void setStepToNextMap(Map<String, String> stepToNextMap) {
		this.stepToNextMap = stepToNextMap;
	}

	public String getObjectives() {
		return objectives;
	}

	public void setObjectives(String objectives) {
		this.objectives = objectives;
	}

	public String getOutline() {
		return outline;
	}

	public void setOutline(String outline) {
		this.outline = outline;
	}

	public String getOrientObj() {
		return orientObj;
	}

	public void setOrientObj(String orientObj) {
		this.orientObj = orientObj;
	}

	public String getTeacherIntroduction() {
		return teacherIntroduction;
	}

	public void setTeacherIntroduction(String teacherIntroduction) {
		this.teacherIntroduction = teacherIntroduction;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

}
