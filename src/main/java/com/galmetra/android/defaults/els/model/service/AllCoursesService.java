package com.galmetra.android.defaults.els.model.service;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseCategory;
import com.galmetra.android.defaults.mc.base.Page;

import java.util.Date;
import java.util.List;

public interface AllCoursesService {

    /**
     * 分页获取全部课程（可按分类、关键字过滤）
     *
     * @param page       分页对象
     * @param categoryId 分类id，为空时不限分类
     * @param keyWord    关键字（标题或标签），为空时不限
     * @return
     */
    Page<ElsCourse> loadCourses(Page<ElsCourse> page, String categoryId, String keyWord);

    /**
     * 获取课程分类列表
     *
     * @return
     */
    List<ElsCourseCategory> loadCategories();

    /**
     * 申请课程（需审批的课程）
     *
     * @param courseId       课程id
     * @param reason         申请理由
     * @param startStudyTime 学习开始时间
     * @param endStudyTime   学习结束时间
     * @return
     */
    Boolean applyCourse(String courseId, String reason, Date startStudyTime, Date endStudyTime);
}
