/*
 * Keeps a local course store (MyCourseDao) in step with a remote ElsService looked up once from
 * ServiceManager. Each sync method reads local data through the DAO, sends it to the service, and
 * writes the server's answer back, so the server's data wins. Service errors are mostly caught and
 * logged, and callers see them only as a false, null or empty result. syncCourseAndRecord fixes
 * the order: study records first, then course info.
 */
package com.galmetra.android.defaults.els.ctrl;

import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.domain.ElsSyncDetail;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.util.AppUtil;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.ListUtil;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElsSyncCtrl {
    MyCourseDao myCourseDao;

    private ElsService elsService;

    public ElsSyncCtrl() {
        try {
            // If the lookup throws, elsService stays null, and each later service call throws
            // inside its method's try block, which yields that method's failure result.
            elsService = ServiceManager.getService(ElsService.class);
        } catch (Exception e) {
            LoggerUtils.error(e);
        }
        myCourseDao = new MyCourseDao();
    }

    /**
     * 同步课程学习记录，并将同步结果保存到数据库
     */
    public boolean syncCourseStudyRecord(){
        boolean ret = false;
        // 获取本地数据
        try {
            // All local client records go up in one call. A null answer makes the loop throw, and
            // the catch turns that into a false result.
            List<ElsCourseStudyRecord> lstCourseStudyRecord = elsService.syncV2(myCourseDao.getClientRecords(), AppUtil.getAppClientInfo());
            for (ElsCourseStudyRecord courseStudyRecord : lstCourseStudyRecord) {
                // Each returned record is stamped with the signed-in user's id before saving, so
                // stored rows belong to the current user.
                courseStudyRecord.setUserId(ApplicationContext.getUser().getUserId());
            }
            ret = myCourseDao.saveOrReplaceCourseStudyRecords(lstCourseStudyRecord);
        } catch (Exception e) {
            LoggerUtils.error("执行同步课程记录接口syncV2出错：", e);
        }
        return ret;
    }
    
    /**
     * 同步课程信息,更新课程数据表
     */
    public boolean syncCourseInfo(){
        boolean ret = false;
        // Both flags start true so that a null ElsSyncDetail, meaning there is nothing to apply,
        // still counts as success. For example, a null detail leads to ret = true.
        boolean isSyncInsertSucceed = true;
        boolean isSyncUpdateSucceed = true;
        try {
            List<ElsCourseInfo> informations = myCourseDao.getLocalCourses();
            // 获取同步后的数据
            ElsSyncDetail<ElsCourseInfo> lstCourseDetail = elsService.syncCourse(informations);
            // 同步完成后，进行数据的插入、更新、删除工作，以服务端的数据为准
            if (lstCourseDetail != null) {
                isSyncInsertSucceed = myCourseDao.insertCourses(lstCourseDetail.getAddList());// 插入
                isSyncUpdateSucceed = myCourseDao.updateCourses(lstCourseDetail.getUpdateList());// 更新
                // The delete result is not checked, so overall success depends only on the insert
                // and update results.
                myCourseDao.deleteCourses(lstCourseDetail.getDeleteList());// 删除
            }

            if (isSyncInsertSucceed && isSyncUpdateSucceed) {
                ret = true;
            }
        } catch (Exception e) {
            LoggerUtils.error("执行同步课程信息接口syncCourse出错:", e);
        }

        return ret;
    }

    // 获取章节信息并保存到本地
    public void syncElsScoInfo(ElsCourse course){
        // The save is outside any try block, so DAO exceptions reach the caller. Only the service
        // fetch inside getFinalScoList is guarded.
        myCourseDao.saveOrUpdateScoInfoList(getFinalScoList(course));
    }

    /**
     * 根据课程id获取章节信息
     * @param courseId
     * @return
     */
    public boolean getCourseScoList(String courseId) {
        boolean result = false;
        try {
            List<ElsScoInfo> scoInfos = elsService.getCourseScoList(courseId);
            // The method saves and reports true only when the server returned at least one item. A
            // null or empty list leaves the store untouched and returns false.
            if (!ListUtil.isEmptyList(scoInfos)) {
                myCourseDao.saveOrReplaceScoInfos(scoInfos);
                result = true;
            }
        } catch (Exception e) {
            LoggerUtils.error("执行接口getCourseScoList出错:", e);
        }
        return result;
    }

    /**
     * 从服务端获取课程比率
     * 
     * @return 课程比率，获取失败时为null
     */
    public Float getCourseRate() {
        Float rate = null;
        try {
            rate = elsService.getCourseRate();
        } catch (Exception e) {
            LoggerUtils.error(e);
        }

        return rate;
    }

    /**
     * 获取单条课程信息
     */
    public Map<String, ElsCourseInfo> getCourseInfo(String courseId) {
        Map<String, ElsCourseInfo> ret = null;
        try {
            // A single id is wrapped in a one-element list so the batch endpoint can be reused.
            // The result is null if the call throws.
            List<String> courseIds = new ArrayList<String>();
            courseIds.add(courseId);

            ret = elsService.getCourseInfoByCourseIds(courseIds);
        } catch (Exception e) {
            LoggerUtils.error("执行接口getCourseInfoByCourseIds出错:", e);
        }
        return ret;
    }

    /**
     * 同步课程信息和记录
     * 
     */
    public boolean syncCourseAndRecord() {
        boolean result = false;
        boolean isCourseStudyRecordSynSucceed = false;//同步记录成失败/成功
        boolean isCourseInfoSynSucceed = false;//同步课程信息失败/成功
        // 1:同步课程记录 2：同步课程信息
        isCourseStudyRecordSynSucceed = syncCourseStudyRecord();
        // Course info is synced only after the record sync succeeds. For example, if records fail,
        // syncCourseInfo is never called and the result is false.
        if (isCourseStudyRecordSynSucceed) {
            isCourseInfoSynSucceed = syncCourseInfo();
        }
        if (isCourseStudyRecordSynSucceed && isCourseInfoSynSucceed) {
            result = true;
        }

        return result;
    }

    /**
     * 获得sco列表
     *
     * @return List<ElsScoInfo>
     */
    public List<ElsScoInfo> getFinalScoList(ElsCourse course) {
        List<ElsScoInfo> scoList = new ArrayList<>();
        if (course != null) {
            String courseId = course.getId();

            // In this branch one synthetic section is built from the course itself. It reuses the
            // course id as the sco id, takes order "1.0" and the course's video URL, and is marked
            // as not a chapter.
            if (ElsUtils.isNeedMakeSco(course)) {
                ElsScoInfo elsScoInfo = new ElsScoInfo();
                elsScoInfo.setCourseId(courseId);
                elsScoInfo.setScoId(courseId);
                elsScoInfo.setScoName(course.getCourseTitle());
                elsScoInfo.setShowOrder("1.0");
                elsScoInfo.setVideoUrl(course.getVideoUrl());
                elsScoInfo.setIsChapter(false);
                scoList.add(elsScoInfo);
            } else {
                try {
                    // If this call throws, scoList stays the empty list created above. If it
                    // returns null, null is what the method returns.
                    scoList = elsService.getCourseScoList(courseId);
                } catch (Exception e) {
                    LoggerUtils.error("获取课程的章节信息失败,接口为：getCourseScoList", e);
                }
            }
        }

        // Each item's name is reformatted with its 1-based position, so the third item gets index
        // 3. The remove/add at the same index puts the same object back, leaving size and order
        // unchanged.
        if (scoList != null && scoList.size() > 0) {
            for (int i = 0; i < scoList.size(); i++) {
                ElsScoInfo scoInfo = scoList.get(i);
                scoInfo.setScoName(ElsUtils.formatScoName(scoInfo.getScoName(), i + 1));
                scoList.remove(i);
                scoList.add(i, scoInfo);
            }
        }
        return scoList;
    }

    /**
     * 同步单门课程信息
     * 
     */
    public void singleSync(String courseId) {
        try {
            //获取本地 当前课程记录
            ElsCourseStudyRecord courseStudyRecord = myCourseDao.getSingleCourseStudyRecord(courseId);
            // The local record is sent as the DAO returned it. The server's reply then replaces
            // the stored record.
            ElsCourseStudyRecord resultRecord = elsService.singleSyncV2(courseStudyRecord, AppUtil.getAppClientInfo());
            myCourseDao.saveOrReplaceCourseStudyRecord(resultRecord);
        } catch (Exception e) {
            LoggerUtils.error("同步单门课程记录出错,接口为:singleSyncV2", e);
        }
    }

    public void singleSyncForElsTopic(String courseId) {
        try {
            //获取本地 当前课程记录
            ElsCourseStudyRecord courseStudyRecord = myCourseDao.getSingleCourseStudyRecord(courseId);
            // With no local record, a fresh one is built for the current user with zero study time
            // and zero minimum study time, so the service always receives a record for this
            // course.
            if(courseStudyRecord == null){
                courseStudyRecord = new ElsCourseStudyRecord();
                courseStudyRecord.setCourseId(courseId);
                courseStudyRecord.setUserId(ApplicationContext.getUser().getUserId());
                courseStudyRecord.setStudyTime(0L);
                courseStudyRecord.setMinStudyTime(0f);
            }
            ElsCourseStudyRecord resultRecord = elsService.singleSyncV2(courseStudyRecord, AppUtil.getAppClientInfo());
            myCourseDao.saveOrReplaceCourseStudyRecord(resultRecord);
        } catch (Exception e) {
            LoggerUtils.error("同步单门课程记录出错,接口为:singleSyncV2", e);
        }
    }
}
