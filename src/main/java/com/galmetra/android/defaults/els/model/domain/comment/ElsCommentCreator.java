/*
 * Identifies who posted a comment or reply, with user id, display name and avatar URL, and is
 * nested inside ElsCourseCommentReply.
 */
package com.galmetra.android.defaults.els.model.domain.comment;

/**
 * 评论的发表人
 */
public class ElsCommentCreator {
	/** 用户id */
	private String userId;
	/** 用户名 */
	private String userName;
	/** 头像地址 */
	private String faceUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

}
