/*
 * Offers one bulk delete that empties the local reply-draft table through MDL, for all users.
 */
package com.galmetra.android.defaults.els.model.dao;

import com.galmetra.android.mdl.core.MDL;

/**
 * 评论回复草稿的本地存储（清除缓存时删除）
 */
public class ElsCommentDao {

	/**
	 * 删除所有评论回复草稿（清除缓存时）
	 */
	public void deleteAllCommentReplyDraft() {
		MDL.getMDL().execSql("DELETE FROM els_comment_reply_draft", new String[0]);
	}
}
