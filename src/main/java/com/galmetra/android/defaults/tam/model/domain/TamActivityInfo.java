/*
 * Read-only holder for a training activity's id, name, start time, end time and address.
 * TamService.getActivityInfo returns it, and TamActivityDetailActivity displays it.
 */
package com.galmetra.android.defaults.tam.model.domain;

import java.util.Date;

/**
 * 培训活动：名称、时间、地点。
 */
public class TamActivityInfo {

	private String id;
	private String activityName;
	private Date startTime;
	private Date endTime;
	private String address;

	public String getId() {
		return id;
	}

	public String getActivityName() {
		return activityName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getAddress() {
		return address;
	}
}
