/*
 * Plain bean for one per-user key-value setting: userId names the owner, contentKey the setting,
 * and content its text value; nothing here checks for null or duplicates.
 */
package com.galmetra.android.defaults.uc.model.domain;

/**
 * 按用户保存的通用设置（键-值）
 */
public class AppCommonInfo {
	private String userId;
	private String contentKey;
	private String content;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContentKey() {
		return contentKey;
	}

	public void setContentKey(String contentKey) {
		this.contentKey = contentKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
