/*
 * Runs course searches and keeps the search history in the local database, all through the shared
 * MDL instance. Both search methods join course info with study records, filter by the current
 * user from ApplicationContext, and wrap the key in % wildcards for LIKE matching. The paged
 * search writes its result rows into the Page it is given. History records are read per user, and
 * clearing them first reads the current user's records and then deletes that list in one call.
 */
package com.galmetra.android.defaults.els.model.dao;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseSearchKey;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;

import java.util.List;

/**
 * 课程搜索存储dao
 *
 */
public class ElsCourseSearchDao {
    /**
     * 通过关键字搜索
     *
     * @return 匹配的课程集合
     */
    public List<ElsCourse> getMyCourseByKey(String courseSearchKey) {
        // The WHERE test on user_id drops courses that have no study-record row, so only courses
        // the user has a record for are returned.
        String sql = "SELECT * FROM  els_course_info AS eci LEFT JOIN els_course_study_record AS ecsr on eci.id=ecsr.course_id WHERE user_id= ? and eci.course_title like ?";
        // The key becomes "%key%", so it matches anywhere in the title; a null key becomes the
        // literal text "%null%", and % or _ inside the key also act as wildcards.
        String[] parameter = {ApplicationContext.getUserId(), "%" + courseSearchKey + "%"};
        return MDL.getMDL().getEntities(sql, parameter, ElsCourse.class);
    }

    /**
     * 根据关键字搜索我的课程
     *
     * @param courseSearchKey 搜索关键字
     * @param pageData        分页对象
     **/
    public Page<ElsCourse> getPageMyCourseByKey(String courseSearchKey, Page<ElsCourse> pageData) {
        // 多表联合查询，查询课程信息的同时查询es分值
        String sql = "SELECT *,eci.score FROM  els_course_info AS eci LEFT JOIN els_course_study_record AS ecsr on eci.id=ecsr.course_id "+
                "WHERE"+
                " ( eci.course_title like ? or "+
                " eci.tag_name like ? ) and "+
                "ecsr.user_id= ? "+
                "limit ? offset ?";
        // One pattern is bound to both the title and the tag_name placeholders, so a match in
        // either field returns the row.
        String likeKey = "%" + courseSearchKey + "%";
        // Placeholder order must follow the SQL text; the offset is (pageNo-1)*pageSize with a
        // 1-based page, e.g. page 3 of size 10 gives limit 10 offset 20, and page 1 gives offset
        // 0.
        String[] parameter = {
                likeKey,
                likeKey,
                ApplicationContext.getUserId(),
                String.valueOf(pageData.getPageSize()),
                String.valueOf((pageData.getPageNo()-1)*pageData.getPageSize())};
        List<ElsCourse> rows = MDL.getMDL().getEntities(sql, parameter, ElsCourse.class);
        // Only rows is set on the caller's Page; the other fields keep the values the caller put
        // in.
        pageData.setRows(rows);
        return pageData;
    }

    /**
     * 课程搜索记录存储
     *
     * @param elsCourseSearchKey 存储的课程信息
     */
    public void saveCourseSearchKey(ElsCourseSearchKey elsCourseSearchKey) {
        MDL.getMDL().saveOrReplace(elsCourseSearchKey);
    }
    public  void updateCourseSearchKey(ElsCourseSearchKey elsCourseSearchKey){
        MDL.getMDL().update(elsCourseSearchKey);
    }
    /**
     * 获取所有搜索记录
     *
     */
    public List<ElsCourseSearchKey> getAllCourseSearchKey() {
        // The filter is on the current user, so other users' history on the same device is never
        // returned or affected by deleteAllCourseSearchKey.
        String sql = "select * from els_course_search_key where user_id = ?";
        return MDL.getMDL().getEntities(sql,
                new String[]{ApplicationContext.getUserId()},
                ElsCourseSearchKey.class);
    }

    /**
     * 删除课程搜索记录
     *
     * @param elsCourseSearchKey  删除的课程搜索记录
     */
    public void deleteCourseSearchKey(ElsCourseSearchKey elsCourseSearchKey) {
        MDL.getMDL().delete(elsCourseSearchKey);
    }

    /**
     * 删除所有课程搜索记录
     *
     */
    public void deleteAllCourseSearchKey() {
        // Deletion goes through the current user's list, so an empty history makes the delete call
        // receive an empty list.
        List<ElsCourseSearchKey> allCourseSearchKey = getAllCourseSearchKey();
        MDL.getMDL().delete(allCourseSearchKey);
    }


}
