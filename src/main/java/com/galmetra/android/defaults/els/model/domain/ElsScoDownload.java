/*
 * Tracks one user's download of one chapter video, keeping the course and chapter names so the
 * entry can be listed on its own, plus byte counts for progress. The local path carries a .mp4temp
 * suffix while downloading, and ElsVideoUtils leaves such paths untouched, so a partial file is
 * never transformed.
 */
package com.galmetra.android.defaults.els.model.domain;

import com.galmetra.android.defaults.els.model.enums.DownloadState;

import java.util.Date;

/**
 * 用户的章节视频下载（表 els_sco_download，主键 sco_id + user_id）
 */
public class ElsScoDownload {
	/** 章节id */
	private String scoId;
	/** 用户id */
	private String userId;
	/** 课程id */
	private String courseId;
	/** 章节名称 */
	private String scoName;
	/** 课程名称 */
	private String courseName;
	/** 视频地址 */
	private String videoUrl;
	/** 本地路径（下载中以 .mp4temp 结尾） */
	private String videoLocalPath;
	/** 加入下载的时间 */
	private Date downloadTime;
	/** 下载状态 */
	private DownloadState downloadState;
	/** 已下载字节数 */
	private Long videoDownloadSize;
	/** 视频总字节数 */
	private Long videoSize;

	public String getScoId() {
		return scoId;
	}

	public void setScoId(String scoId) {
		this.scoId = scoId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getScoName() {
		return scoName;
	}

	public void setScoName(String scoName) {
		this.scoName = scoName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * ElsVideoUtils.encryptVideo and decipherVideo return without change for a path ending in
	 * .mp4temp, so the final name must be in place before either is called.
	 */
	public String getVideoLocalPath() {
		return videoLocalPath;
	}

	public void setVideoLocalPath(String videoLocalPath) {
		this.videoLocalPath = videoLocalPath;
	}

	public Date getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(Date downloadTime) {
		this.downloadTime = downloadTime;
	}

	/**
	 * Null until set, unlike ElsSco whose download state starts as UN_DOWNLOAD.
	 */
	public DownloadState getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * Paired with videoSize: 5242880 of 20971520 bytes done is a quarter; both are boxed and may
	 * be null, and a zero videoSize cannot be divided by.
	 */
	public Long getVideoDownloadSize() {
		return videoDownloadSize;
	}

	public void setVideoDownloadSize(Long videoDownloadSize) {
		this.videoDownloadSize = videoDownloadSize;
	}

	public Long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(Long videoSize) {
		this.videoSize = videoSize;
	}

}
