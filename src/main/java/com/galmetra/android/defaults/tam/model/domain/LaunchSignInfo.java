/*
 * Data holder for a sign-in started from a training activity: sign id, activity id, start and end
 * time, photo flag, effective minutes and score. TamUtil formats endTime as the deadline, and
 * TamService.publishSignInfoV2 takes an instance and returns the sign id.
 */
package com.galmetra.android.defaults.tam.model.domain;

import java.util.Date;

/**
 * 培训活动发起的签到：有效时间段、有效分钟数、是否需要拍照、积分，签到ID由服务端分配。
 */
public class LaunchSignInfo {

	/**
	 * Left empty when sending; the server assigns it and publishSignInfoV2 returns it.
	 */
	private String signId;
	private String activityId;
	private Date startTime;
	private Date endTime;
	private boolean enablePic;
	private int effectiveTime;
	private int score;

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setEnablePic(boolean enablePic) {
		this.enablePic = enablePic;
	}

	public int getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(int effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
