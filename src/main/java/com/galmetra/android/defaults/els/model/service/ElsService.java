/*
 * Declares the course service contract. It covers listing a course's sections, looking up course
 * and score details, registering, unregistering and completing courses, and syncing study records
 * singly or in batches, with V2 variants that also send AppClientInfo. It also covers the
 * completion rate, promoted courses, a per-course permission check, and batch course-info sync and
 * lookup by id list.
 */
package com.galmetra.android.defaults.els.model.service;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsPopularizeResource;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.domain.ElsSyncDetail;
import com.galmetra.android.defaults.uc.model.domain.AppClientInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Several results use boxed Boolean and Float, which can hold null, unlike their primitive forms;
 * the batch lookup returns a Map of course info keyed by String.
 */
public interface ElsService {

    /**
     * 获取课程小节列表
     *
     * @return
     */
    List<ElsScoInfo> getCourseScoList(String courseId);

    /**
     * 获取es分值等课程相关信息
     *
     * @param courseId 课程id
     * @return
     */
    ElsCourseInfo getCourseById(String courseId);

    /**
     * 课程注册
     *
     * @return
     */
    ElsCourseStudyRecord selectCourse(String courseId, Date currentTime, Date maxInvalidDate);

    /**
     * 课程取消注册
     *
     * @param courseId
     * @return
     */
    Boolean removeSelectedCourse(String courseId);

    /**
     * 课程完成
     */
    Boolean compleCourse(String courseId);

    /**
     * 同步课程学习记录
     *
     * @param logsToSync
     * @return
     */
    List<ElsCourseStudyRecord> sync(List<ElsCourseStudyRecord> logsToSync);

    /**
     * 单个课程学习记录同步
     *
     * @param logToSync
     * @return
     */
    ElsCourseStudyRecord singleSync(ElsCourseStudyRecord logToSync);

    /**
     * 同步课程学习记录
     *
     * @param logsToSync
     * @param clientInfo
     * @return
     */
    List<ElsCourseStudyRecord> syncV2(List<ElsCourseStudyRecord> logsToSync, AppClientInfo clientInfo);

    /**
     * 获取课程完成率信息
     *
     * @return
     */
    Float getCourseRate();

    /**
     * 单个课程学习记录同步
     *
     * @param logToSync
     * @param clientInfo
     * @return
     */
    ElsCourseStudyRecord singleSyncV2(ElsCourseStudyRecord logToSync, AppClientInfo clientInfo);

    /**
     * 获取推广课程
     */
    List<ElsPopularizeResource> loadPopularizeCourse();

    /**
     * 判断用户是否拥有指定课程的权限
     *
     * @param courseid
     */
    Boolean hasPurview(String courseid);

    /**
     * 获取课程信息
     */
    ElsCourse getCourseInfoById(String courseId);

    /**
     * 同步课程信息
     */
    ElsSyncDetail<ElsCourseInfo> syncCourse(List<ElsCourseInfo> logsToSync);

    /**
     * 获取课程目录列表
     */
    List<ElsSco> getElsScoList(String courseId);

    /**
     * 获取课程信息
     */
    Map<String, ElsCourseInfo> getCourseInfoByCourseIds(List<String> courseList);
}
