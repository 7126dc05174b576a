/*
 * Combines a chapter's info, inherited from ElsScoInfo, with the user's playback state and local
 * download state, and derives a chapter progress percentage from them. getStudyRate depends on the
 * null-safe getStudyComplete and on the course's production standard, which the caller must pass
 * in.
 */
package com.galmetra.android.defaults.els.model.domain;

import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.model.enums.ElsCourseStandard;

/**
 * 课程章节（章节信息与当前用户的章节学习记录、下载状态）
 */
public class ElsSco extends ElsScoInfo {
	/** 下载状态 */
	private DownloadState downloadState = DownloadState.UN_DOWNLOAD;
	/** 本地视频路径 */
	private String videoLocalPath;
	/** 播放位置（毫秒） */
	private Integer currentPosition;
	/** 视频总时长（毫秒） */
	private Integer totalTime;
	/** 是否学完 */
	private Boolean studyComplete;

	public DownloadState getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}

	public String getVideoLocalPath() {
		return videoLocalPath;
	}

	public void setVideoLocalPath(String videoLocalPath) {
		this.videoLocalPath = videoLocalPath;
	}

	public Integer getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(Integer currentPosition) {
		this.currentPosition = currentPosition;
	}

	public Integer getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(Integer totalTime) {
		this.totalTime = totalTime;
	}

	/** 未有记录时为false */
	public Boolean getStudyComplete() {
		// Null and false both come back as false, so callers can unbox the result without a null
		// check.
		return studyComplete != null && studyComplete;
	}

	public void setStudyComplete(Boolean studyComplete) {
		this.studyComplete = studyComplete;
	}

	/**
	 * 按课程的制作标准计算章节学习进度（百分比）：学完为100；快课只有学完与未学；
	 * 其它按播放位置占总时长的比例。
	 */
	public int getStudyRate(ElsCourseStandard standard) {
		if (getStudyComplete()) {
			return 100;
		}
		// KUAIKE courses report 0 until complete; a missing or zero total also gives 0, which
		// keeps the division below from dividing by zero.
		if (standard == ElsCourseStandard.KUAIKE || totalTime == null || totalTime <= 0 || currentPosition == null) {
			return 0;
		}
		// Multiplying by 100L does the arithmetic in long, so a position near Integer.MAX_VALUE
		// cannot overflow; e.g. 50000 of 200000 ms gives 25, and a position past the total is
		// capped at 100.
		return (int) Math.min(100, currentPosition * 100L / totalTime);
	}

}
