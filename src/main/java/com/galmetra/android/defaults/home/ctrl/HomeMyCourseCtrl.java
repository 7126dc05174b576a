/*
 * Syncs the user's course study records and course list with the server as a chain of steps. The
 * steps are: decide whether to sync, send local records through syncV2 and take back records,
 * stamp them with the user id and save them locally, then send local courses through syncCourse
 * and apply its add, update and delete lists. syncCourseInfoAndRecord1 runs this chain as nested
 * AsyncTasks, each onPostExecute starting the next step. syncCourseInfoAndRecord runs it on plain
 * threads linked by listeners. Each failing branch clears the static isLoading and broadcasts
 * "load_my_course_failed"; only the final successful save broadcasts "load_my_course_success".
 */
package com.galmetra.android.defaults.home.ctrl;

import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.android.defaults.eim.service.SocketManager;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSyncDetail;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.view.index.MyCoursesActivity;
import com.galmetra.android.defaults.uc.model.domain.AppClientInfo;
import com.galmetra.android.defaults.util.AppUtil;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.ListUtil;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mdl.core.MDLInit;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.List;

public class HomeMyCourseCtrl {
	
	private ImageLoader myCourseImageLoader = ImageLoader.getInstance();
	
	/**
	 * Set true when either sync method starts; the branch that ends the chain sets it false, so
	 * callers can see a sync still in flight.
	 */
	public static boolean isLoading=false;
	
	private static final int COURSE_SHOW_MAX_NUM = 10;

	
	/**
	 * Each step runs in its own AsyncTask, and the next one is started only from the previous
	 * task's onPostExecute on the UI thread, so the steps stay in order.
	 */
	public void syncCourseInfoAndRecord1() {
		isLoading=true;
		final MyCourseDao myCoursedao=new MyCourseDao();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isCanUpdateData;
				try {
					// Sync is allowed unless this is the first entry to the my-courses screen and
					// local records already exist; a DAO exception counts as not allowed.
					isCanUpdateData = !(MyCoursesActivity.firstTimeEnter && new MyCourseDao().hasCourseRecord());
				} catch (Exception e) {
					e.printStackTrace();
					isCanUpdateData = false;
				}
				// Cleared once the check has read it.
				MyCoursesActivity.firstTimeEnter = false;
				return isCanUpdateData;
			}

			@Override
			protected void onPostExecute(Boolean isCanUpdateData) {
				super.onPostExecute(isCanUpdateData);
				// A database schema update forces the sync even when the check said no.
				if (isCanUpdateData != null && (MDLInit.dbSchemaHasUpdate || isCanUpdateData)) {
					// The execute arguments are read on the UI thread when this task starts, and
					// reach doInBackground as params[0] (client records) and params[1] (client
					// info).
					new AsyncTask<Object, Void, List<ElsCourseStudyRecord>>() {

						@Override
						protected List<ElsCourseStudyRecord> doInBackground(Object... params) {
							List<ElsCourseStudyRecord> studyRecords = null;
							// The first task has already cleared firstTimeEnter, so this recheck
							// passes unless that flag was set again in between.
							boolean isCanUpdateData = !(MyCoursesActivity.firstTimeEnter && new MyCourseDao().hasCourseRecord());
							if (MDLInit.dbSchemaHasUpdate || isCanUpdateData) {
								try {
									ElsService elsService = ServiceManager.getService(ElsService.class);
									studyRecords = elsService.syncV2((List) params[0],
											(AppClientInfo) params[1]);
								} catch (Exception e) {
									LoggerUtils.error("执行同步课程记录接口syncV2出错：", e);
								}
							}
							return studyRecords;
						}

						@Override
						protected void onPostExecute(final List<ElsCourseStudyRecord> studyRecords) {
							super.onPostExecute(studyRecords);
							// A null or empty result ends the chain as a failure; otherwise every
							// record gets the current user's id before it is saved.
							if (ListUtil.isNotEmptyList(studyRecords)) {
								// 将UserId存入记录中
								String userId = ApplicationContext.getUser().getUserId();
								for (ElsCourseStudyRecord elsCourseStudyRecord : studyRecords) {
									elsCourseStudyRecord.setUserId(userId);
								}
								new AsyncTask<Void, Void, Boolean>() {
									@Override
									protected Boolean doInBackground(Void... params) {
										boolean isSuccess;
										try {
											isSuccess = myCoursedao.saveOrReplaceCourseStudyRecords(studyRecords);
										} catch (Exception e) {
											e.printStackTrace();
											isSuccess=false;
										}
										return isSuccess;
									}
									@Override
									protected void onPostExecute(Boolean isSuccess) {
										super.onPostExecute(isSuccess);
										// The course list is synced only after the records were
										// saved, so a failed save skips the course step.
										if(isSuccess!= null && isSuccess) {
											new AsyncTask<Void, Void, ElsSyncDetail<ElsCourseInfo>>() {
												@Override
												protected ElsSyncDetail<ElsCourseInfo> doInBackground(Void... params) {
													ElsSyncDetail<ElsCourseInfo> elsCourseInfoSyncDetail = null;
													try {
														ElsService elsService = ServiceManager
																.getService(ElsService.class);
														elsCourseInfoSyncDetail = elsService
																.syncCourse(myCoursedao.getLocalCourses());
													} catch (Exception e) {
														LoggerUtils.error("执行同步课程信息接口syncCourse出错:", e);
													}
													return elsCourseInfoSyncDetail;
												}
												@Override
												protected void onPostExecute(final ElsSyncDetail<ElsCourseInfo> elsCourseInfoSyncDetail) {
													super.onPostExecute(elsCourseInfoSyncDetail);
													if (elsCourseInfoSyncDetail != null) {
														new AsyncTask<Void, Void, Boolean>() {
															@Override
															protected Boolean doInBackground(Void... params) {
																boolean issuccess;
																// The add, update and delete lists are applied in
																// that order; an exception in any of them leaves the
																// earlier ones applied and reports failure.
																try {
																	// 成功后才能更新本地数据库课程数据
																	myCoursedao.insertCourses(elsCourseInfoSyncDetail.getAddList());
																	myCoursedao.updateCourses(elsCourseInfoSyncDetail.getUpdateList());
																	myCoursedao.deleteCourses(elsCourseInfoSyncDetail.getDeleteList());
																	issuccess = true;
																} catch (Exception e) {
																	e.printStackTrace();
																	issuccess = false;
																}
																return issuccess;
															}

															@Override
															protected void onPostExecute(Boolean issuccess) {
																super.onPostExecute(issuccess);
																if (issuccess != null && issuccess) {
																	SocketManager.instance()
																			.sendBroadcast("load_my_course_success");
																} else {
																	SocketManager.instance()
																			.sendBroadcast("load_my_course_failed");
																}
																// On this path isLoading is cleared after the
																// broadcast, while the failure branches clear it
																// before.
																isLoading = false;
															}
														}.execute();
													} else { //同步课程信息出现问题
														isLoading = false;
														SocketManager.instance()
																.sendBroadcast("load_my_course_failed");
													}
												}
											}.execute();
										} else { //保存或者更新课程记录发生错误
											isLoading=false;
											SocketManager.instance()
													.sendBroadcast("load_my_course_failed");
										}
									}
								}.execute();
							} else { //同步得到的记录为null或空
								isLoading = false;
								SocketManager.instance()
										.sendBroadcast("load_my_course_failed");
							}
						}
					}.execute(myCoursedao.getClientRecords(), AppUtil.getAppClientInfo());
				} else {
					isLoading = false;
					// The schema flag is reset only here, when the sync is skipped, so a later
					// call is no longer forced to sync.
					MDLInit.dbSchemaHasUpdate = false;
					SocketManager.instance().sendBroadcast("load_my_course_failed");
				}
			}
		}.execute();
	}
	
	/**
	 * Runs the same chain as syncCourseInfoAndRecord1 on plain threads. The listeners are declared
	 * last step first because each one starts the next step with the listener declared before it,
	 * and checkIsSyncData starts the chain.
	 */
	public void syncCourseInfoAndRecord(){
		isLoading=true;
		final HomeMyCourseLoadListener thirdListener=new HomeMyCourseLoadListener() {
			
			@Override
			public void onLoadCompleted(Object data) {
				// Called on the saveCourses thread, so this broadcast and the isLoading update
				// happen off the UI thread.
				Boolean result=(Boolean) data;
				isLoading=false;
				if (result != null && result) {
					SocketManager.instance().sendBroadcast("load_my_course_success");
				} else { //同步课程信息出现问题
					SocketManager.instance().sendBroadcast("load_my_course_failed");
				}
			}
		};
		
		final HomeMyCourseLoadListener secondListener = new HomeMyCourseLoadListener() {
			
			@Override
			public void onLoadCompleted(Object data) {
				// A null detail means syncCourse threw, and the chain ends as a failure.
				ElsSyncDetail<ElsCourseInfo> courseDetail=(ElsSyncDetail<ElsCourseInfo>) data;
				if (courseDetail != null) {
					saveCourses(courseDetail, thirdListener);
				} else { //同步课程信息出现问题
					isLoading = false;
					SocketManager.instance().sendBroadcast("load_my_course_failed");
				}
			}
		};
		
		final HomeMyCourseLoadListener recordSavedListener = new HomeMyCourseLoadListener() {
			
			@Override
			public void onLoadCompleted(Object data) {
				Boolean isSuccess=(Boolean) data;
				if (isSuccess != null && isSuccess) {
					syncCourse(secondListener);
				} else { //保存或者更新课程记录发生错误
					isLoading = false;
					SocketManager.instance().sendBroadcast("load_my_course_failed");
				}
			}
		};
		
		final HomeMyCourseLoadListener firstListener=new HomeMyCourseLoadListener() {
			
			@Override
			public void onLoadCompleted(Object data) {
				List<ElsCourseStudyRecord> studyRecords=(List<ElsCourseStudyRecord>) data;
				if (ListUtil.isNotEmptyList(studyRecords)) {
					saveRecord(studyRecords, recordSavedListener);
				}else{
					isLoading = false;
					SocketManager.instance().sendBroadcast("load_my_course_failed");
				}
			}
		};
		
		final HomeMyCourseLoadListener mainListener=new HomeMyCourseLoadListener() {
			
			@Override
			public void onLoadCompleted(Object data) {
				Boolean isCanUpdateData=(Boolean) data;
				// Same rule as the AsyncTask version: a schema update forces the sync even when
				// the check said no.
				if (isCanUpdateData != null && (MDLInit.dbSchemaHasUpdate || isCanUpdateData)) {
					syncRecord(firstListener);
				} else {
					isLoading = false;
					MDLInit.dbSchemaHasUpdate = false;
					SocketManager.instance().sendBroadcast("load_my_course_failed");
				}
			}
		};		
		checkIsSyncData(mainListener);
	}

	/**
	 * The type of data depends on the step: Boolean from the check and from both saves, a list of
	 * study records from syncRecord, and an ElsSyncDetail from syncCourse.
	 */
	private interface HomeMyCourseLoadListener{
		public void onLoadCompleted(Object data);
	}

	private void checkIsSyncData(final HomeMyCourseLoadListener loadListener) {
		final MyCourseDao myCourseDao = new MyCourseDao();
		Thread checkThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isCanUpdateData=false;
				try {
					// The same first-entry rule as in syncCourseInfoAndRecord1; firstTimeEnter is
					// then cleared so only this first check sees it.
					isCanUpdateData = !(MyCoursesActivity.firstTimeEnter && myCourseDao.hasCourseRecord());
				} catch (Exception e) {
					e.printStackTrace();
					isCanUpdateData = false;
				}
				// Cleared once the check has read it.
				MyCoursesActivity.firstTimeEnter = false;
				// The listener runs on this check thread, and so does the next step it starts.
				loadListener.onLoadCompleted(isCanUpdateData);
			}
		});
		checkThread.start();
	}

	private void syncRecord(final HomeMyCourseLoadListener loadListener) {
		final MyCourseDao myCourseDao = new MyCourseDao();
		Thread syncThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<ElsCourseStudyRecord> studyRecords = null;
				// Because checkIsSyncData cleared firstTimeEnter, this recheck normally passes; if
				// it fails and no schema update is pending, studyRecords stays null and the chain
				// ends as a failure.
				boolean isCanUpdateData = !(MyCoursesActivity.firstTimeEnter && new MyCourseDao().hasCourseRecord());
				if (MDLInit.dbSchemaHasUpdate || isCanUpdateData) {
					try {
						ElsService elsService = ServiceManager.getService(ElsService.class);
						// Client records and client info are read here on the worker thread,
						// whereas the AsyncTask version reads them on the UI thread.
						studyRecords = elsService.syncV2(myCourseDao.getClientRecords(),
								AppUtil.getAppClientInfo());
					} catch (Exception e) {
						LoggerUtils.error("执行同步课程记录接口syncV2出错：", e);
					}
				}
				loadListener.onLoadCompleted(studyRecords);
				
			}
		});
		syncThread.start();
		
	}

	private void saveRecord(final List<ElsCourseStudyRecord> studyRecords,final HomeMyCourseLoadListener loadListener) {
		final MyCourseDao myCourseDao = new MyCourseDao();
		// The user id is stamped on the calling thread, which is the syncRecord thread, before the
		// save thread starts.
		String userId = ApplicationContext.getUser().getUserId();
		for (ElsCourseStudyRecord elsCourseStudyRecord : studyRecords) {
			elsCourseStudyRecord.setUserId(userId);
		}
		Thread saveThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Boolean isSuccess;
				try {
					// A null result from the DAO passes through as null, and the listener treats
					// it as a failed save.
					isSuccess = myCourseDao.saveOrReplaceCourseStudyRecords(studyRecords);
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
				}
				loadListener.onLoadCompleted(isSuccess);
			}
		});
		saveThread.start();
		
		
	}

	private void syncCourse(final HomeMyCourseLoadListener loadListener) {
		final MyCourseDao myCourseDao = new MyCourseDao();
		Thread syncThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				ElsSyncDetail<ElsCourseInfo> elsCourseInfoSyncDetail = null;
				try {
					ElsService elsService = ServiceManager.getService(ElsService.class);
					// The local course list is sent and the returned detail says which courses to
					// add, update and delete locally.
					elsCourseInfoSyncDetail = elsService.syncCourse(myCourseDao.getLocalCourses());
				} catch (Exception e) {
					LoggerUtils.error("执行同步课程信息接口syncCourse出错:", e);
				}
				loadListener.onLoadCompleted(elsCourseInfoSyncDetail);
			}
		});
		syncThread.start();
	}

	private void saveCourses(final ElsSyncDetail<ElsCourseInfo> elsCourseInfoSyncDetail,final HomeMyCourseLoadListener loadListener) {
		final MyCourseDao myCourseDao = new MyCourseDao();
		Thread saveThread= new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Starts false, so an exception partway through the three DAO calls reports
				// failure.
				Boolean issuccess = false;
				try {
					// 成功后才能更新本地数据库课程数据
					myCourseDao.insertCourses(elsCourseInfoSyncDetail.getAddList());
					myCourseDao.updateCourses(elsCourseInfoSyncDetail.getUpdateList());
					myCourseDao.deleteCourses(elsCourseInfoSyncDetail.getDeleteList());
					issuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
					issuccess = false;
				}
				loadListener.onLoadCompleted(issuccess);
			}
		});
		saveThread.start();
		
	}

	
}
