package com.galmetra.android.defaults.els.model.domain.comment;

import java.util.Date;

/**
 * 评论回复草稿（表 els_comment_reply_draft，主键 user_id+comment_id）
 */
public class ElsCommentReplyDraft {
	/** 用户id */
	private String userId;
	/** 评论id */
	private String commentId;
	/** 草稿内容 */
	private String content;
	/** 保存时间 */
	private Date lastTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

}
