package com.galmetra.android.defaults.els.model.service;

import com.galmetra.android.defaults.els.model.domain.comment.ElsCourseCommentReply;
import com.galmetra.android.defaults.mc.base.Page;

public interface ElsCommentService {

    /**
     * 获取课程评论
     *
     * @param page     分页对象
     * @param courseId 课程id
     * @return
     */
    Page<ElsCourseCommentReply> loadDiscuss(Page<ElsCourseCommentReply> page, String courseId);

    /**
     * 获取评论的回复
     *
     * @param page      分页对象
     * @param commentId 评论id
     * @return
     */
    Page<ElsCourseCommentReply> loadReplies(Page<ElsCourseCommentReply> page, String commentId);
}
