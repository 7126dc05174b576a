/*
 * Keeps per-user download records for course sections in the els_sco_download table and removes
 * downloads along with their local files. Most queries filter by the current user id, while
 * getElsScoDownload looks up by video URL alone and deleteDownloadSco checks a section across all
 * users. Deleting a course splits its records by state. Unfinished ones are handed to
 * ElsDownloadCenter.deleteDownloadingSco, and finished ones go through deleteDownloadSco, which
 * removes the file only when no other user shares the section. All of the user's rows for that
 * course are then deleted. deleteDownloadSco also resets the matching section of the course held
 * in ElsDetailCtrl.course to UN_DOWNLOAD, so an open detail screen reflects the removal.
 */
package com.galmetra.android.defaults.els.model.dao;

import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadCenter;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载dao
 *
 */
public class ElsDownloadDao {


    /**
     * 获取正在下载的课程集合
     *
     * @return list  正在下载的集合
     */
    public List<ElsScoDownload> getUserElsScoDownloadingList() {
        // Every state other than DONE counts as in progress, so CANCEL records are included as
        // well.
        String sql = "select * from els_sco_download where download_state != 'DONE'  and user_id = ?";
        String[] parameter = {ApplicationContext.getUserId()};
        return MDL.getMDL().getEntities(sql, parameter, ElsScoDownload.class);
    }

    /**
     * 获取用户当前课程的下载集合
     *
     * @param courseId 课程id
     * @return list  当前课程下载的集合
     */
    public List<ElsScoDownload> getUserCourseDownload(String courseId) {
        String sql = "select * from els_sco_download where "
                + "user_id = ? and course_id = ?";
        String[] parameter = {ApplicationContext.getUserId(), courseId};
        return MDL.getMDL().getEntities(sql, parameter, ElsScoDownload.class);
    }

    /**
     * 获取下载信息
     *
     * @param videoUrl 课程地址
     * @return
     */
    public ElsScoDownload getElsScoDownload(String videoUrl) {
        String sql = "select * from els_sco_download where video_url = ?";
        String[] parameter = {videoUrl};
        // No user filter here, so a record saved by any user with this URL can match.
        return MDL.getMDL().getEntitie(sql, parameter, ElsScoDownload.class);
    }

    /**
     * 获取当前登录用户下载信息
     *
     * @param scoId 小节id
     * @return ElsScoDownload
     */
    public ElsScoDownload getUserElsScoDownloadByScoId(String scoId) {
        String sql = "select * from els_sco_download where sco_id = ? and user_id = ?";
        String[] parameter = {scoId, ApplicationContext.getUserId()};
        return MDL.getMDL().getEntitie(sql, parameter, ElsScoDownload.class);
    }

    /**
     * 插入下载记录
     *
     * @param elsScoDownload
     */
    public void insertElsScoDownload(ElsScoDownload elsScoDownload) {
        MDL.getMDL().insert(elsScoDownload);
    }

    /**
     * 更新下载状态
     *
     * @param scoId                   小节id
     * @param downloadState 状态
     */
    public void updateDownloadState(String scoId,
                                    DownloadState downloadState) {
        String sql = "update els_sco_download set download_state = ? "
                + "where sco_id = ? and user_id = ?";
        // The state is stored as its toString text, the same form the in-progress query compares
        // with 'DONE'.
        String[] parameter = {downloadState.toString(), scoId, ApplicationContext.getUserId()};
        MDL.getMDL().execSql(sql, parameter);
    }

    /**
     * 更新下载完成状态
     *
     * @param scoId            小节id
     * @param videoLocalPath 本地路径
     */
    public void updateDownloadDone(String scoId, String videoLocalPath) {
        String sql = "update els_sco_download set download_state = ?, video_local_path = ? "
                + "where sco_id = ? and user_id = ?";
        String[] parameter = {DownloadState.DONE.toString(), videoLocalPath, scoId, ApplicationContext.getUserId()};
        MDL.getMDL().execSql(sql, parameter);
    }

    /**
     * 更新下载取消
     *
     * @param elsScoDownload
     */
    public void updateDownloadCancel(ElsScoDownload elsScoDownload) {
        String sql = "update els_sco_download set video_download_size = ?, "
                + "video_size = ?, download_state = ? "
                + "where sco_id = ? and user_id = ?";
        // Object[] is used because the sizes are bound as values; the user id comes from the
        // record itself, not from the current login.
        Object[] parameter = {elsScoDownload.getVideoDownloadSize(),
                elsScoDownload.getVideoSize(),
                DownloadState.CANCEL.toString(),
                elsScoDownload.getScoId(),
                elsScoDownload.getUserId()};
        MDL.getMDL().execSql(sql, parameter);
    }

    /**
     * 删除下载
     *
     * @param courseId 课程id
     */
    public void deleteDownloadCourse(String courseId) {
        String sqlSco = "select * from els_sco_download where course_id = ? and user_id = ?";
        List<ElsScoDownload> downloadList = MDL.getMDL().
                getEntities(sqlSco, new String[]{courseId, ApplicationContext.getUserId()}, ElsScoDownload.class);
        List<ElsScoDownload> downloadingList = new ArrayList<>();
        List<ElsScoDownload> downloadedList = new ArrayList<>();
        // Records are partitioned by state: DONE goes to the downloaded list, and anything else
        // goes to the downloading list.
        for (ElsScoDownload elsScoDownload : downloadList) {
            if (elsScoDownload.getDownloadState() == DownloadState.DONE) {
                downloadedList.add(elsScoDownload);
                continue;
            }
            downloadingList.add(elsScoDownload);
        }
        // Unfinished downloads are passed as one list, before any finished file is deleted.
        ElsDownloadCenter.deleteDownloadingSco(downloadingList);
        for (ElsScoDownload downloaded : downloadedList) {
            deleteDownloadSco(downloaded);
        }
        // This final delete removes every remaining row for the course and user, including any
        // left behind by the earlier steps.
        deleteUserDownloadCourse(courseId);
    }

    /**
     * 删除所有下载
     *
     * @param courseIdList 课程key集合
     */
    public void deleteDownloadCourses(List<String> courseIdList) {
        // Each course is deleted in turn through deleteDownloadCourse; an empty list does nothing.
        for (String courseId : courseIdList) {
            deleteDownloadCourse(courseId);
        }
    }

    public void deleteUserDownloadCourse(String courseId) {
        String sqlDelete = "delete from els_sco_download where course_id = ? and user_id = ?";
        MDL.getMDL().execSql(sqlDelete, new String[]{courseId, ApplicationContext.getUserId()});
    }

    public void deleteDownloadSco(ElsScoDownload elsScoDownload) {
        String sqlCheck = "select * from els_sco_download where sco_id = ?";
        // The lookup is by section only, across all users, to find out whether anyone else's
        // record points at the same section.
        List<ElsScoDownload> sameList = MDL.getMDL().getEntities(sqlCheck, new String[]{elsScoDownload.getScoId()}, ElsScoDownload.class);
        // 仅当该小节只被当前用户下载时才删除本地文件
        if (sameList.size() == 1 && sameList.get(0).getUserId().equals(elsScoDownload.getUserId())) {
            // The file is removed only when the single record for this section belongs to this
            // user; if other users also downloaded the section, the file stays.
            File file = new File(elsScoDownload.getVideoLocalPath());
            if (file.exists()) {
                file.delete();
            }
        }
        // The database row is deleted whether or not the file was removed.
        MDL.getMDL().delete(elsScoDownload);
        //当前的sco集合，如果没有退出，则本地也改一份
        if (ElsDetailCtrl.course != null && ElsDetailCtrl.course.getScoList() != null) {
            // ElsDetailCtrl.course is static shared state; the matching section in memory is set
            // to UN_DOWNLOAD so the open course view stays consistent without a reload.
            for (ElsSco sco : ElsDetailCtrl.course.getScoList()) {
                if (sco.getScoId().equals(elsScoDownload.getScoId())) {
                    sco.setDownloadState(DownloadState.UN_DOWNLOAD);
                }
            }
        }
    }

}
