/*
 * Loads a course from the local course store into the static field course and attaches its chapter
 * (Sco) list, so other classes such as the download adapter read the result through
 * ElsDetailCtrl.course. initCourse or initCourseByScoId must run first. initCourseScoList then
 * checks for a local study record to decide whether the course is chosen. A chosen course syncs
 * chapter info, reads chapters locally and merges each chapter's download state from local
 * download records; an unchosen course builds chapters from the sync controller's final list.
 * getServeScoList separately fetches chapters from the remote service and numbers their names.
 */
package com.galmetra.android.defaults.els.ctrl.detail;

import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.model.dao.ElsCourseDao;
import com.galmetra.android.defaults.els.model.dao.ElsDownloadDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情界面控制层
 */
public class ElsDetailCtrl {
	/**
	 * Shared by every instance and read directly by other classes. Each initCourse call replaces
	 * it with a new object from the dao.
	 */
	public static ElsCourse course;
	public static String allStep;
	ElsCourseDao dao = new ElsCourseDao();
	public void initCourse(String courseId){
		// When the dao finds no course, this becomes null and initCourseScoList leaves it null.
		course = dao.getElsCourse(courseId);
		initCourseScoList();
	}
	
	/**
	 * 
	 * Description: 根据课程Sco ID 初始化对应课程对象
	 *
	 * @param scoId
	 */
	public void initCourseByScoId(String scoId){
		String courseId = dao.getCourseIdByScoId(scoId);
		initCourse(courseId);
	}


	public void initCourseScoList() {
		if(course == null) {
			//系统中没有该课程
		} else {			
			String courseId = course.getId();
			// Chosen means a local study record exists for this id, as decided by
			// checkCourseChoiced.
			course.setChooseCourse(checkCourseChoiced(courseId));
			List<ElsSco> scoList = null;
			if(course.isChooseCourse()){
				new ElsSyncCtrl().syncElsScoInfo(course);
				scoList = dao.getElsScoList(courseId);
				if(scoList.size() <= 0){
					new ElsSyncCtrl().syncElsScoInfo(course);//本地没有sco时再同步一次
					scoList = dao.getElsScoList(courseId);
				}
				// Only chapters of a chosen course are matched against download records; chapters
				// built from ElsScoInfo in the other branch are not.
				scoList = setScoDownloadState(scoList, courseId);
			} else {
				List<ElsScoInfo> infoList = new ElsSyncCtrl().getFinalScoList(course);
				if(infoList == null || infoList.isEmpty()){
					// The toast is posted to the main thread from any thread. The course keeps its
					// previous chapter list.
					ActivityUtils.showShortMessage("课程受限");
					return;
				} else {
					List<ElsSco> ss = new ArrayList<ElsSco>();
					for(int i = 0; i < infoList.size(); i++) {
						ElsScoInfo ele = infoList.get(i);
						ElsSco elsSco = elsScoInfoToElsSco(ele);
						ss.add(elsSco);
					}
					scoList = ss;
				}
			}
			course.setScoList(scoList);
		}
	}
	
	/**
	 * Copies exactly six fields; download state and local video path are not set.
	 */
	private ElsSco elsScoInfoToElsSco(ElsScoInfo elsScoInfo){
		ElsSco elsSco = new ElsSco();
		elsSco.setScoId(elsScoInfo.getScoId());
		elsSco.setCourseId(elsScoInfo.getCourseId());
		elsSco.setScoName(elsScoInfo.getScoName());
		elsSco.setVideoUrl(elsScoInfo.getVideoUrl());
		elsSco.setLectureUrl(elsScoInfo.getLectureUrl());
		elsSco.setMinStudyTime(elsScoInfo.getMinStudyTime());
		return elsSco;
	}
	
	public List<ElsSco> getServeScoList(String courseId){
		List<ElsSco> scoList = null;
		try {
		    scoList = ServiceManager.getService(ElsService.class).getElsScoList(courseId);
	    } catch(Exception e) {
		   LoggerUtils.error("获得课程章节列表出错：接口为getElsScoList",e);
	    }
		// When the remote call throws or returns null, an empty list is used instead. For a course
		// that ElsUtils.isNeedMakeSco accepts, one chapter is built from the static course, not
		// from the courseId parameter.
		if(scoList == null){
			scoList = new ArrayList<ElsSco>();
			if(ElsUtils.isNeedMakeSco(course)){
				makeSco(scoList, course);
			}
		}
		// Each name is formatted with its 1-based position, so the third entry gets 3. Removing
		// and re-adding at the same index leaves both order and size unchanged.
		for(int i=0;i<scoList.size();i++) {
			ElsSco ele = scoList.get(i);
			String name = ElsUtils.formatScoName(ele.getScoName(), i+1);
			ele.setScoName(name);
			scoList.remove(i);
			scoList.add(i, ele);
		}
		return scoList;
	}
	
	/**
	 * The single synthesized chapter reuses the course id as its chapter id and the course title
	 * as its name.
	 */
	public static void makeSco(List<ElsSco> scoList, ElsCourse courseDetail) {
			ElsSco sco = new ElsSco();
			sco.setCourseId(courseDetail.getId());
			sco.setScoId(courseDetail.getId());
			sco.setScoName(courseDetail.getCourseTitle());
			sco.setVideoUrl(courseDetail.getVideoUrl());
			scoList.add(sco);
	}

	private List<ElsSco> setScoDownloadState(List<ElsSco> localEduScoNameList, String courseId){
		ElsDownloadDao downloadInfoDao = new ElsDownloadDao();
		// Download records for this course are read once, then matched to chapters by scoId in a
		// nested scan.
		List<ElsScoDownload> downloadInfoList = downloadInfoDao.getUserCourseDownload(courseId);
		for(int i = 0; i < localEduScoNameList.size(); i++) {
			ElsSco sco = localEduScoNameList.get(i);
			boolean found = false;
			for(int j = 0; j < downloadInfoList.size(); j++) {
				ElsScoDownload info = downloadInfoList.get(j);
				// The first record for the same chapter id wins, and chapters with no match are
				// marked UN_DOWNLOAD.
				if(info.getScoId().equals(sco.getScoId())) {
					sco.setDownloadState(info.getDownloadState());
					sco.setVideoLocalPath(info.getVideoLocalPath());
					found = true;
					break;
				}
			}
			if(!found) {
				sco.setDownloadState(DownloadState.UN_DOWNLOAD);
			}
		}
		return localEduScoNameList;
	}
	
	/**
	 * Returns true only when a study record exists for the course id.
	 */
	public boolean checkCourseChoiced(String courseId) {
		ElsCourseStudyRecord courseStudy = dao.getElsCourseStudyRecord(courseId);
		if(courseStudy != null) {
			return true;
		} else {
			return false;
		}
	}
}
