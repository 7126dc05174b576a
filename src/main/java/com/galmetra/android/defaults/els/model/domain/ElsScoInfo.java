/*
 * Describes one chapter of a course as stored locally: which course it belongs to, its order,
 * whether it is a chapter heading, and where its video, web page or lecture notes are found.
 * ElsSco extends it with the user's playback and download state.
 */
package com.galmetra.android.defaults.els.model.domain;

/**
 * 课程章节信息（表 els_sco_info）
 */
public class ElsScoInfo {
	/** 课程id */
	private String courseId;
	/** 章节id */
	private String scoId;
	/** 章节名称 */
	private String scoName;
	/** 显示顺序 */
	private String showOrder;
	/** 视频地址（视频章节） */
	private String videoUrl;
	/** 网页地址（网页章节） */
	private String webUrl;
	/** 讲义地址 */
	private String lectureUrl;
	/** 是否为章（非节） */
	private Boolean isChapter;
	/** 最短学习时长 */
	private Float minStudyTime;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getScoId() {
		return scoId;
	}

	public void setScoId(String scoId) {
		this.scoId = scoId;
	}

	public String getScoName() {
		return scoName;
	}

	public void setScoName(String scoName) {
		this.scoName = scoName;
	}

	/**
	 * Text, not a number: compared as strings, "10" comes before "2".
	 */
	public String getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getLectureUrl() {
		return lectureUrl;
	}

	public void setLectureUrl(String lectureUrl) {
		this.lectureUrl = lectureUrl;
	}

	/**
	 * Boxed; null is neither true nor false, so Boolean.TRUE.equals is the null-safe test.
	 */
	public Boolean getIsChapter() {
		return isChapter;
	}

	public void setIsChapter(Boolean isChapter) {
		this.isChapter = isChapter;
	}

	public Float getMinStudyTime() {
		return minStudyTime;
	}

	public void setMinStudyTime(Float minStudyTime) {
		this.minStudyTime = minStudyTime;
	}

}
