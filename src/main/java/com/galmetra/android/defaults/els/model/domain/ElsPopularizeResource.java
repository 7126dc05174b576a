package com.galmetra.android.defaults.els.model.domain;

/**
 * 推广课程资源
 */
public class ElsPopularizeResource {
	/** 资源（课程）id */
	private String resourceId;
	/** 标题 */
	private String title;
	/** 封面地址 */
	private String coverPath;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

}
