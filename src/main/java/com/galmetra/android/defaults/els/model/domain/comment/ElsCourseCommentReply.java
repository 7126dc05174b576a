/*
 * Represents either a top-level course comment or a reply to one, told apart by parentId: comments
 * leave it empty while replies hold the id of the comment they answer. ElsCommentService pages
 * both kinds, loading replies by the parent comment's id.
 */
package com.galmetra.android.defaults.els.model.domain.comment;

import java.util.Date;

/**
 * 课程评论或回复
 */
public class ElsCourseCommentReply {
	/** 评论id */
	private String id;
	/** 课程id */
	private String courseId;
	/** 所回复的评论id（评论本身为空） */
	private String parentId;
	/** 内容 */
	private String content;
	/** 发表时间 */
	private Date createTime;
	/** 回复数 */
	private Integer replyCount;
	/** 发表人 */
	private ElsCommentCreator creator;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Boxed, so it may be null; unboxing null throws a NullPointerException.
	 */
	public Integer getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Nested object that may be null; reading the user name through it needs a null check.
	 */
	public ElsCommentCreator getCreator() {
		return creator;
	}

	public void setCreator(ElsCommentCreator creator) {
		this.creator = creator;
	}

}
