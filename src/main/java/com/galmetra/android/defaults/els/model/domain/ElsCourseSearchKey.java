/*
 * Holds one search keyword of one user with the time it was last searched, for the local search
 * history.
 */
package com.galmetra.android.defaults.els.model.domain;

import java.util.Date;

/**
 * 课程搜索关键字记录（表 els_course_search_key，主键 user_id+name）
 */
public class ElsCourseSearchKey {
	/** 用户id */
	private String userId;
	/** 关键字 */
	private String name;
	/** 最后搜索时间 */
	private Date lastTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null until set; no timestamp is filled in by this class.
	 */
	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

}
