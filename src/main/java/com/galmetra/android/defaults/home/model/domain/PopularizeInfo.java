/*
 * One home carousel entry: the picture to show and, through sourceType and resourceId or the link
 * fields, what a tap opens. Its fields are read-only through getters.
 */
package com.galmetra.android.defaults.home.model.domain;

import com.galmetra.android.defaults.R;

/**
 * 首页推广（轮播图）的一项：图片，以及点击后打开的目标
 */
public class PopularizeInfo {

	private String id;
	/** LINK, COURSE, ACTIVITY, MICRO_COURSE, MICRO_WEBSITE, SUBJECT, SURVEY, EXAM */
	private String sourceType;
	private String resourceId;
	private String linkTitle;
	private String linkUrl;
	private String imagePath;
	private String subFileName2;
	/** 没有图片时显示的本地图片 */
	private int coverLocalPath;

	public String getId() {
		return id;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getSubFileName2() {
		return subFileName2;
	}

	public int getCoverLocalPath() {
		// Zero means no local image was set, so the default carousel background drawable is
		// returned instead.
		return coverLocalPath != 0 ? coverLocalPath : R.drawable.home_extension_default_bg;
	}
}
