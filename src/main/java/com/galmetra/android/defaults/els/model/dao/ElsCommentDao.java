package com.galmetra.android.defaults.els.model.dao;

import com.galmetra.android.defaults.els.model.domain.comment.ElsCommentReplyDraft;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;

import java.util.Date;

/**
 * 评论回复草稿的本地存储
 */
public class ElsCommentDao {

	public String getReplyDraft(String commentId) {
		ElsCommentReplyDraft draft = (ElsCommentReplyDraft) MDL.getMDL().getEntitie(
				"SELECT * FROM els_comment_reply_draft WHERE user_id = ? AND comment_id = ?",
				new String[] { ApplicationContext.getUserId(), commentId }, ElsCommentReplyDraft.class);
		return draft == null ? null : draft.getContent();
	}

	/**
	 * 保存草稿，内容为空时删除草稿
	 */
	public void saveReplyDraft(String commentId, String content) {
		if (content == null || content.trim().length() == 0) {
			MDL.getMDL().execSql("DELETE FROM els_comment_reply_draft WHERE user_id = ? AND comment_id = ?",
					new String[] { ApplicationContext.getUserId(), commentId });
			return;
		}
		ElsCommentReplyDraft draft = new ElsCommentReplyDraft();
		draft.setUserId(ApplicationContext.getUserId());
		draft.setCommentId(commentId);
		draft.setContent(content);
		draft.setLastTime(new Date());
		MDL.getMDL().saveOrReplace(draft);
	}

	/**
	 * 删除所有评论回复草稿（清除缓存时）
	 */
	public void deleteAllCommentReplyDraft() {
		MDL.getMDL().execSql("DELETE FROM els_comment_reply_draft", new String[0]);
	}
}
