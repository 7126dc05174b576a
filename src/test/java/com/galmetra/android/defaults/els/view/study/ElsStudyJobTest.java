/*
 * Tests studying, evaluation, downloads and record sync for courses. Most tests sync first, set
 * the static ElsDetailCtrl.course, build the detail activity and click chapters. They then build
 * the player, web, lecture or evaluate page from the intent that click started. Download tests
 * insert ElsScoDownload rows with local paths derived from stub file URLs. They check the
 * encryption, resume, error and sharing rules through ElsDownloadCenter and the DAOs.
 * ElsDetailCtrl.course and ElsDownloadCenter.downloadingScoList are static state shared across
 * tests.
 */
package com.galmetra.android.defaults.els.view.study;

import static com.galmetra.android.defaults.els.ElsTestSupport.clickItem;
import static com.galmetra.android.defaults.els.ElsTestSupport.items;
import static com.galmetra.android.defaults.els.ElsTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadCenter;
import com.galmetra.android.defaults.els.model.dao.ElsDownloadDao;
import com.galmetra.android.defaults.els.model.dao.ElsScoDownloadDao;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.util.ElsVideoUtils;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.els.view.download.ElsDownloadActivity;
import com.galmetra.android.defaults.els.view.download.ElsDownloadedDetailActivity;
import com.galmetra.android.defaults.els.view.evaluate.ElsEvaluateActivity;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Store;

/**
 * 学习章节、课程评估、章节下载、学习记录同步，以及它们依据的规则
 */
@RunWith(RobolectricTestRunner.class)
public class ElsStudyJobTest {
	private final MyCourseDao dao = new MyCourseDao();
	private final ElsDownloadDao downloads = new ElsDownloadDao();

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
		// Clears the static download queue, so waits for an empty queue cannot be affected by
		// downloads left from earlier tests.
		ElsDownloadCenter.downloadingScoList.clear();
	}

	@Test
	public void chaptersOpenByKindAndSaveTheirRecords() throws Exception {
		ActivityController<ElsDetailActivity> detail = openDetail("c1");
		// 视频：侧边栏换到第二章，学一分钟看到结尾后退出
		ElsPlayerActivity player = Robolectric.buildActivity(ElsPlayerActivity.class, click(detail, "c1s1")).setup().get();
		idle();
		assertTrue(player.player.isPlaying());
		player.findViewById(R.id.els_player_charpter_btn).performClick();
		// Sidebar row 1 switches playback to chapter 2.
		shadowOf((ListView) player.findViewById(R.id.els_sco_list)).performItemClick(1);
		idle();
		assertEquals("第2节 基本语法", text(player.findViewById(R.id.els_course_sco_name)));
		// Sets a 100 s duration, a study start 60 s ago and a seek to the end. On exit this
		// records chapter 2 as finished with 60 s of study.
		player.durationPlayer = 100000;
		player.startStudyTime = System.currentTimeMillis() - 60000;
		player.player.seekTo(100000);
		player.findViewById(R.id.els_sco_exit_btn).performClick();
		idle();
		// 课程进度取章节平均值 (0+100+0+0)/4，但不低于原有的40
		assertEquals(40f, dao.getSingleCourseStudyRecord("c1").getStudyRate(), 0.01f);

		// 网页，最短1分钟：学30秒未学完，再学40秒学完；返回键先确认
		Intent webIntent = click(detail, "c1s3");
		// Sets a 1-minute minimum study time on the web page's static chapter before the page is
		// built.
		ElsWebActivity.sco.setMinStudyTime(1f);
		for (long visit : new long[] { 30000, 40000 }) {
			ElsWebActivity web = Robolectric.buildActivity(ElsWebActivity.class, webIntent).setup().get();
			web.startStudyTime = System.currentTimeMillis() - visit;
			// Both key-down and key-up are sent; the page stays open until the confirm dialog is
			// accepted.
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(web.isFinishing());
			confirm();
			// Completion only comes on the second visit: 30 s is under the minute, while 30 + 40 =
			// 70 s is not.
			assertEquals(visit == 40000, dao.getScoStudyRecord("c1", "c1s3").getStudyComplete());
		}
		// The two visits add up to 70000 ms, within a 3 s margin.
		assertEquals(70000, dao.getScoStudyRecord("c1", "c1s3").getStudyTime(), 3000);

		ElsLectureActivity lecture = Robolectric.buildActivity(ElsLectureActivity.class, click(detail, "c1s4")).setup().get();
		lecture.startStudyTime = System.currentTimeMillis() - 20000;
		// The lecture records its 20 s when back is pressed.
		lecture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// 回到详情：章节与课程的新进度 (0+100+100+100)/4，学习时长累加
		detail.pause().resume();
		ListView list = (ListView) tab(detail.get()).findViewById(R.id.els_course_detail_sco_listview);
		waitFor(() -> items(list).size() == 4);
		// Row 1 is chapter 2, which the player finished.
		assertEquals("已学完", text(row(list, 1).findViewById(R.id.els_detail_sco_state)));
		ElsCourseStudyRecord course = dao.getSingleCourseStudyRecord("c1");
		assertEquals(75f, course.getStudyRate(), 0.01f);
		// The seed time of 600000 ms plus 60 + 70 + 20 s = 150000 ms, with a 9 s margin.
		assertEquals(600000 + 150000, course.getStudyTime(), 9000);

		// 快课的网页章节以请求码510返回时学完（c3处于评估步骤，这里按学习步骤进入）
		ActivityController<ElsDetailActivity> kuaiKe = openDetail("c3");
		// c3 is in the evaluate step, so the step is set to study to get the web chapter branch.
		ElsDetailCtrl.course.setCurrentStep(ElsStep.COURSE_COURSE_STUDY.name());
		// The chapter tab receives the result for the intent from the click. Even a
		// RESULT_CANCELED result marks the chapter as finished.
		shadowOf(tab(kuaiKe.get())).receiveResult(click(kuaiKe, "c3s1"), Activity.RESULT_CANCELED, null);
		assertTrue(dao.getScoStudyRecord("c3", "c3s1").getStudyComplete());
	}

	@Test
	public void seekBarKeepsTwoScreenCourseBehindStudiedPoint() throws Exception {
		// Syncing first creates the local records the player reads.
		new ElsSyncCtrl().syncCourseAndRecord();
		Intent intent = new Intent().putExtra("sco_id", "c1s1").putExtra("course_id", "c1");
		ElsPlayerActivity player = Robolectric.buildActivity(ElsPlayerActivity.class, intent).setup().get();
		player.durationPlayer = 100000;
		// The chapter has been studied up to 20000 ms.
		player.currentSco.setCurrentPosition(20000);
		SeekBar bar = (SeekBar) player.findViewById(R.id.els_sco_study_progress);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// 未学完不能拖过已学的位置，可以往回拖；学完后可以向前拖
		int[][] drags = { { 80, 20000 }, { 10, 10000 }, { 80, 80000 } };
		for (int[] drag : drags) {
			// This is a reference comparison, so only the third drag runs with the chapter
			// finished.
			player.currentSco.setStudyComplete(drag == drags[2]);
			listener.onStartTrackingTouch(bar);
			listener.onProgressChanged(bar, drag[0], true);
			listener.onStopTrackingTouch(bar);
			assertEquals(drag[1], (int) player.currentSco.getCurrentPosition());
		}
		// The warning came from the first drag, and the later drags did not replace it.
		assertEquals("未学完的视频不能向前拖动", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishedCourseIsEvaluatedRefusingUnansweredQuestion() throws Exception {
		// c1学完后重新打开：课程进入评估，章节打开评估试卷
		ElsCourseStudyRecord finished = new ElsCourseStudyRecord();
		finished.setCourseId("c1");
		finished.setCurrentStep(ElsStep.COURSE_COURSE_STUDY.name());
		finished.setStudyRate(100f);
		finished.setStudyTime(900000L);
		ServiceManager.getService(ElsService.class).singleSyncV2(finished, null);
		ActivityController<ElsDetailActivity> detail = openDetail("c1");
		assertEquals(ElsStep.COURSE_EVALUATE.name(), ElsDetailCtrl.course.getCurrentStep());
		ElsEvaluateActivity evaluate = Robolectric.buildActivity(ElsEvaluateActivity.class, click(detail, "c1s1")).setup().get();
		ViewPager pager = (ViewPager) evaluate.findViewById(R.id.els_evaluate_question_container);
		waitFor(() -> pager.getAdapter() != null);
		// The evaluation has three questions.
		assertEquals(3, pager.getAdapter().getCount());
		// 未提交时返回键先确认，取消则留在评估页
		evaluate.onBackPressed();
		assertFalse(evaluate.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(evaluate.isFinishing());
		// Only question 1 is answered, and the pager is moved forward twice. Submitting from there
		// fails.
		option(pager, 1, "A").performClick();
		View next = evaluate.findViewById(R.id.els_evaluate_next_btn);
		next.performClick();
		next.performClick();
		submit(next, "提交失败");
		assertFalse(evaluate.isFinishing());

		evaluate.findViewById(R.id.els_evaluate_pre_btn).performClick();
		// Going back one page and answering question 2 lets the second submit succeed.
		option(pager, 2, "B").performClick();
		next.performClick();
		// 课程的步骤含课后测试时，评估后进入课后测试
		ElsDetailCtrl.course.setAllSteps(ElsDetailCtrl.course.getAllSteps() + "," + ElsStep.COURSE_EXAM.name());
		submit(next, "提交成功");
		assertTrue(evaluate.isFinishing());
		// Both the local record and the static course move to the exam step.
		assertEquals(ElsStep.COURSE_EXAM.name(), dao.getSingleCourseStudyRecord("c1").getCurrentStep());
		assertEquals(ElsStep.COURSE_EXAM.name(), ElsDetailCtrl.course.getCurrentStep());
	}

	@Test
	public void networkChangeSyncsRecordsAtMostEveryTwelveHours() throws Exception {
		// 本地c1学得比服务端多，c3学得比服务端少
		for (String courseId : new String[] { "c1", "c3" }) {
			ElsCourseStudyRecord r = new ElsCourseStudyRecord();
			r.setCourseId(courseId);
			r.setUserId("u1");
			r.setCurrentStep(ElsStep.COURSE_COURSE_STUDY.name());
			r.setStudyTime(courseId.equals("c1") ? 900000L : 1000L);
			dao.saveOrReplaceCourseStudyRecord(r);
		}
		// Stores the time of the last background sync of study records.
		String key = "backstage_sync_study_record_time";
		long start = System.currentTimeMillis();
		// Backdating the last sync by 1 hour does not sync. The loop's next check, which still
		// reads 1000 for c3, shows this. Backdating by 13 hours does sync.
		for (long hoursAgo : new long[] { 1, 13 }) {
			assertEquals(1000L, (long) dao.getSingleCourseStudyRecord("c3").getStudyTime());
			SharedPreferenceUtils.setMemory(key, start - hoursAgo * 3600000L);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
		}
		// A finished sync writes a time at or after the test start into shared preferences.
		waitFor(() -> SharedPreferenceUtils.getSharePreference().getLong(key, 0) >= start);
		// The larger time wins in both directions: c1's local 900000 ms is pushed to the server,
		// and c3 takes 1800000 ms and the evaluate step from it.
		assertEquals(900000L, (long) dao.getSingleCourseStudyRecord("c1").getStudyTime());
		assertEquals(900000L, (long) ServiceManager.getService(ElsService.class).getCourseInfoById("c1").getStudyTime());
		assertEquals(1800000L, (long) dao.getSingleCourseStudyRecord("c3").getStudyTime());
		assertEquals(ElsStep.COURSE_EVALUATE.name(), dao.getSingleCourseStudyRecord("c3").getCurrentStep());
		assertEquals(2, dao.getLocalCourses().size());
	}

	@Test
	public void downloadFromDetailTabThenPlayOfflineAndDelete() throws Exception {
		// 未选的课程c6：下载页签中先选课，再确认非WiFi下载；完成后显示已下载，文件加密保存
		Activity detail = openDetail("c6").get();
		detail.findViewById(R.id.els_detail_tab_download).performClick();
		Activity tab = tab(detail);
		ListView list = (ListView) tab.findViewById(R.id.els_course_detail_download_listview);
		// The first click asks to choose the course, and accepting it chooses c6.
		accept(row(list, 0).findViewById(R.id.els_detail_download_btn), "下载课程前需要先选课，是否立即选课？");
		waitFor(() -> "选课成功".equals(message()));
		// The second click warns about a non-WiFi network before starting the download.
		accept(row(list, 0).findViewById(R.id.els_detail_download_btn), "当前为非WiFi网络，下载将消耗流量，是否继续？");
		waitFor(() -> ElsDownloadCenter.downloadingScoList.isEmpty());
		assertEquals("0", text(tab.findViewById(R.id.els_detail_download_notify)));
		assertEquals("已下载", text(row(list, 0).findViewById(R.id.els_detail_download_btn)));
		// The single chapter generated for c6 is looked up by the id "c6".
		String path = downloads.getUserElsScoDownloadByScoId("c6").getVideoLocalPath();
		byte[] original = Files.readAllBytes(new File("stubs/stubserver/files/video1.mp4").toPath());
		// The saved file differs from the source video because it is stored encrypted.
		assertFalse(Arrays.equals(original, Files.readAllBytes(new File(path).toPath())));

		// 下载列表的已下载页签：课程 -> 章节（1/1），离线播放时解密，退出后再加密
		tab.findViewById(R.id.download_list_btn).performClick();
		Activity downloadList = next(ElsDownloadActivity.class);
		((TabHost) downloadList.findViewById(R.id.els_download_tab)).setCurrentTab(1);
		ListView courses = (ListView) tab(downloadList).findViewById(R.id.els_downloaded_course_list);
		assertEquals("已下载1个章节", text(row(courses, 0).findViewById(R.id.els_download_item_info)));
		shadowOf(courses).performItemClick(0);
		Activity chapters = next(ElsDownloadedDetailActivity.class);
		assertEquals("已下载1个章节，共1个章节", text(chapters.findViewById(R.id.els_download_course_detail_count)));
		shadowOf((ListView) chapters.findViewById(R.id.els_download_sco_list)).performItemClick(0);
		ElsPlayerActivity player = (ElsPlayerActivity) next(ElsPlayerActivity.class);
		idle();
		assertEquals(path, shadowOf(player.player).getVideoPath());
		// While playing, the file is decrypted in place at the same path.
		assertArrayEquals(original, Files.readAllBytes(new File(path).toPath()));
		player.findViewById(R.id.els_sco_exit_btn).performClick();
		idle();
		// Exiting the player encrypts the file again.
		assertFalse(Arrays.equals(original, Files.readAllBytes(new File(path).toPath())));

		// 编辑、全选、删除：只有本用户持有时文件一并删除
		for (int id : new int[] { R.id.els_download_course_delete_btn, R.id.els_download_select_all, R.id.els_download_delete_btn }) {
			chapters.findViewById(id).performClick();
		}
		// The file is deleted because only u1 held it.
		assertFalse(new File(path).exists());
		assertNull(downloads.getUserElsScoDownloadByScoId("c6"));
	}

	@Test
	public void pausedDownloadResumesFromStoredSizeAndMissingFileIsError() throws Exception {
		// 暂停在1000字节：临时文件中多出的字节不算，前1000字节不再下载
		ElsScoDownload paused = download("c1s2", "video2.mp4", DownloadState.CANCEL, "u1");
		paused.setVideoDownloadSize(1000L);
		paused.setVideoSize(9000L);
		downloads.insertElsScoDownload(paused);
		new File(paused.getVideoLocalPath()).getParentFile().mkdirs();
		// The temp file holds 1500 zero bytes. The 500 bytes past the stored size must be
		// discarded.
		Files.write(new File(paused.getVideoLocalPath()).toPath(), new byte[1500]);
		// 下载列表默认显示下载中页签
		ListView list = (ListView) tab(Robolectric.buildActivity(ElsDownloadActivity.class).setup().get())
				.findViewById(R.id.els_downloading_sco_list);
		assertEquals("已暂停 11%", text(row(list, 0).findViewById(R.id.els_download_item_info)));
		shadowOf(list).performItemClick(0);
		waitFor(() -> ElsDownloadCenter.downloadingScoList.isEmpty());
		String path = downloads.getUserElsScoDownloadByScoId("c1s2").getVideoLocalPath();
		// Decrypts in place so the file can be compared with the source.
		ElsVideoUtils.decipherVideo(path);
		byte[] expected = Files.readAllBytes(new File("stubs/stubserver/files/video2.mp4").toPath());
		// The first 1000 bytes are kept from the temp file (zeros) and not downloaded again, so
		// the expected copy zeroes them too.
		Arrays.fill(expected, 0, 1000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));

		// 服务器没有的文件为ERROR；点击下载中的条目暂停：CANCEL并保存已下载的大小
		ElsScoDownload missing = download("x1", "missing.mp4", DownloadState.UN_DOWNLOAD, "u1");
		// The entry is queued and then launched; the server has no such file, so it ends in ERROR.
		ElsDownloadCenter.addDownloadingScoQueue(missing);
		ElsDownloadCenter.launchDownloadSco(missing);
		waitFor(() -> downloads.getUserElsScoDownloadByScoId("x1").getDownloadState() == DownloadState.ERROR);
		// Row 0 is the failed entry, since the paused one has finished and left the downloading
		// list.
		assertEquals("下载失败，点击重试", text(row(list, 0).findViewById(R.id.els_download_item_info)));
		// Setting this object to downloading with 10 bytes makes the click below take the pause
		// branch.
		missing.setDownloadState(DownloadState.DOWNLOADING);
		missing.setVideoDownloadSize(10L);
		shadowOf(list).performItemClick(0);
		assertEquals(DownloadState.CANCEL, downloads.getUserElsScoDownloadByScoId("x1").getDownloadState());
		assertEquals(10L, (long) downloads.getUserElsScoDownloadByScoId("x1").getVideoDownloadSize());
	}

	@Test
	public void downloadedCoursesGroupByCourseAndSharedFileOutlivesOneUser() throws Exception {
		ElsScoDownload mine = download("c1s1", "video1.mp4", DownloadState.DONE, "u1");
		for (ElsScoDownload d : new ElsScoDownload[] { mine, download("c1s1", "video1.mp4", DownloadState.DONE, "u2"),
				download("c1s2", "video2.mp4", DownloadState.DONE, "u1"), download("c3s1", "x.mp4", DownloadState.DOWNLOADING, "u1") }) {
			downloads.insertElsScoDownload(d);
		}
		// Only u1's finished chapters count, which makes one course, c1. u2's record and the
		// still-downloading c3 entry are left out.
		assertEquals(1, new ElsScoDownloadDao().getDownloadedCourseList().size());
		// 详情中章节的下载状态按整个章节id对应：id以c1s3结尾的另一记录不算c1s3的
		downloads.insertElsScoDownload(download("c1xc1s3", "x.mp4", DownloadState.DONE, "u1"));
		new ElsSyncCtrl().syncCourseAndRecord();
		new ElsDetailCtrl().initCourse("c1");
		// Chapter 0 is c1s1 (finished); chapter 2 is c1s3, which stays not downloaded.
		assertEquals(DownloadState.DONE, ElsDetailCtrl.course.getScoList().get(0).getDownloadState());
		assertEquals(DownloadState.UN_DOWNLOAD, ElsDetailCtrl.course.getScoList().get(2).getDownloadState());
		// 其他用户也下载了同一章节：删除自己的记录时保留文件（只有自己持有时删除，见上）
		File video = new File(mine.getVideoLocalPath());
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[10]);
		// u2 still holds a record for the same file, so deleting u1's record keeps the file.
		downloads.deleteDownloadSco(mine);
		assertTrue(video.exists());
		assertNull(downloads.getUserElsScoDownloadByScoId("c1s1"));
	}

	/** 同步后打开课程详情（如同从课程列表进入），等第一个页签出现 */
	private static ActivityController<ElsDetailActivity> openDetail(String courseId) throws Exception {
		// The sync fills the local records and the static course before the detail reads them.
		new ElsSyncCtrl().syncCourseAndRecord();
		ElsDetailCtrl.course = ServiceManager.getService(ElsService.class).getCourseInfoById(courseId);
		ActivityController<ElsDetailActivity> detail = Robolectric.buildActivity(ElsDetailActivity.class).setup();
		waitFor(() -> tab(detail.get()) != null);
		return detail;
	}

	private static Activity tab(Activity group) {
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** 在章节页签中点击章节，返回启动的页面 */
	private static Intent click(ActivityController<ElsDetailActivity> detail, String scoId) throws Exception {
		// Clicks the row whose chapter id matches. The application's queue then returns the next
		// started intent, which is null if nothing started.
		ListView list = (ListView) tab(detail.get()).findViewById(R.id.els_course_detail_sco_listview);
		waitFor(() -> !items(list).isEmpty());
		for (int i = 0; i < items(list).size(); i++) {
			if (((ElsSco) items(list).get(i)).getScoId().equals(scoId)) {
				clickItem(list, i);
			}
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 第page题中序号为key的选项 */
	private static View option(ViewPager pager, int page, String key) {
		// Scans the pager's attached children until a question's text starts with "page."; only
		// attached pages can match.
		for (int i = 0;; i++) {
			View child = pager.getChildAt(i);
			if (text(child.findViewById(R.id.els_evaluate_question_content)).startsWith(page + ".")) {
				// Options are found by their tag, such as "A".
				return child.findViewWithTag(key);
			}
		}
	}

	private static void submit(View next, String message) throws Exception {
		next.performClick();
		confirm();
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 确认最近的对话框 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ElsScoDownload download(String scoId, String file, DownloadState state, String userId) {
		ElsScoDownload d = new ElsScoDownload();
		d.setScoId(scoId);
		d.setUserId(userId);
		// The course id is the first two characters; for example, "c1s2" gives "c1".
		d.setCourseId(scoId.substring(0, 2));
		d.setScoName(scoId);
		d.setVideoUrl(Store.fileUrl(file));
		// The local path comes from the video URL. Finished entries use it as is, and the others
		// use the path with ".mp4temp" added.
		String path = ElsDownloadCenter.getVideoLoaclPathByVideoUrl(d.getVideoUrl());
		d.setVideoLocalPath(state == DownloadState.DONE ? path : path + ".mp4temp");
		d.setDownloadState(state);
		return d;
	}

	/** 点击按钮，确认弹出的对话框 */
	private static void accept(View button, String message) {
		button.performClick();
		idle();
		assertEquals(message, message());
		confirm();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Activity next(Class<? extends Activity> type) {
		// Builds the page from the application's next started intent, so it gets that intent's
		// extras.
		return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	private static View row(ListView list, int index) {
		// Adds the header count so index 0 is the first data row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
