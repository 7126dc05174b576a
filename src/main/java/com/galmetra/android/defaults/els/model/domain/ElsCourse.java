package com.galmetra.android.defaults.els.model.domain;

import com.galmetra.android.defaults.els.model.enums.ElsCourseStandard;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 课程：课程信息（els_course_info）与当前用户学习记录（els_course_study_record）的联合
 */
public class ElsCourse {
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
	/** 学习记录的课程id */
	private String courseId;
	/** 学习记录的用户id */
	private String userId;
	/** 当前步骤（ElsStep名称） */
	private String currentStep;
	/** 学习进度（0-100） */
	private Float studyRate;
	/** 学习时长（毫秒） */
	private Long studyTime;
	/** 最短学习时长 */
	private Float minStudyTime;
	/** 最后学习时间 */
	private Date lastModifyTime;
	/** 学习截止时间 */
	private Date endStudyTime;
	/** 申请状态（ElsCourseApplyStatus名称，服务端给出） */
	private String applyStatus;
	/** 是否已选课（运行时） */
	private transient boolean chooseCourse;
	/** 章节列表（运行时） */
	private transient List<ElsSco> scoList;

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

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getStepToGetScore() {
		return stepToGetScore;
	}

	public void setStepToGetScore(String stepToGetScore) {
		this.stepToGetScore = stepToGetScore;
	}

	public String getCourseStudyType() {
		return courseStudyType;
	}

	public void setCourseStudyType(String courseStudyType) {
		this.courseStudyType = courseStudyType;
	}

	public ElsCourseStandard getCourseStandard() {
		return courseStandard;
	}

	public void setCourseStandard(ElsCourseStandard courseStandard) {
		this.courseStandard = courseStandard;
	}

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

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}

	public Float getStudyRate() {
		return studyRate;
	}

	public void setStudyRate(Float studyRate) {
		this.studyRate = studyRate;
	}

	public Long getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(Long studyTime) {
		this.studyTime = studyTime;
	}

	public Float getMinStudyTime() {
		return minStudyTime;
	}

	public void setMinStudyTime(Float minStudyTime) {
		this.minStudyTime = minStudyTime;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public Date getEndStudyTime() {
		return endStudyTime;
	}

	public void setEndStudyTime(Date endStudyTime) {
		this.endStudyTime = endStudyTime;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public boolean isChooseCourse() {
		return chooseCourse;
	}

	public void setChooseCourse(boolean chooseCourse) {
		this.chooseCourse = chooseCourse;
	}

	public List<ElsSco> getScoList() {
		return scoList;
	}

	public void setScoList(List<ElsSco> scoList) {
		this.scoList = scoList;
	}

}
