package com.galmetra.android.defaults.els.model.service;

import com.galmetra.android.defaults.els.model.domain.CourseAnswerItem;
import com.galmetra.android.defaults.els.model.domain.CoursePaper;
import com.galmetra.android.defaults.els.model.domain.CoursePaperSubmitResult;

import java.util.List;

public interface ElsQuestionService {

    /**
     * 获取课程评估试题信息
     *
     * @param courseId 课程id
     * @return
     */
    CoursePaper loadEvaluatePaper(String courseId);

    /**
     * 提交评估，并更新学习记录
     *
     * @param courseId 课程id
     * @param score    评分
     * @param answers  答案
     * @return
     */
    CoursePaperSubmitResult submitEvaluate(String courseId, Float score, List<CourseAnswerItem> answers);
}
