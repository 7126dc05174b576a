package com.galmetra.android.defaults.els.view.study;

import static com.galmetra.android.defaults.els.ElsTestSupport.clickItem;
import static com.galmetra.android.defaults.els.ElsTestSupport.items;
import static com.galmetra.android.defaults.els.ElsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.view.detail.ElsDetailScoActivity;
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

import java.util.List;

/**
 * J12 学习章节、J13 课程评估、J16 学习记录同步，以及拖动、学习时长与完成、12小时间隔、评估后的步骤、记录合并
 */
@RunWith(RobolectricTestRunner.class)
public class ElsStudyJobTest {
	private final MyCourseDao dao = new MyCourseDao();

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	@Test
	public void chaptersOpenByKindAndSaveTheirRecords() throws Exception {
		ActivityController<ElsDetailScoActivity> tab = openChapters("c1");
		// 视频：侧边栏换到第二章，学一分钟看到结尾后退出
		ElsPlayerActivity player = Robolectric.buildActivity(ElsPlayerActivity.class, click(tab.get(), "c1s1")).setup().get();
		idle();
		assertTrue(player.player.isPlaying());
		player.findViewById(R.id.els_player_charpter_btn).performClick();
		ListView side = (ListView) player.findViewById(R.id.els_sco_list);
		assertEquals(View.VISIBLE, side.getVisibility());
		shadowOf(side).performItemClick(1);
		idle();
		assertEquals("c1s2", player.currentSco.getScoId());
		assertEquals(player.currentSco.getScoName(), ((TextView) player.findViewById(R.id.els_course_sco_name)).getText().toString());
		player.durationPlayer = 100000;
		player.startStudyTime = System.currentTimeMillis() - 60000;
		player.player.seekTo(100000);
		player.findViewById(R.id.els_sco_exit_btn).performClick();
		idle();
		assertTrue(player.isFinishing());
		assertTrue(dao.getScoStudyRecord("c1", "c1s2").getStudyComplete());
		assertEquals(60000, dao.getScoStudyRecord("c1", "c1s2").getStudyTime(), 3000);
		// 课程进度取章节平均值 (0+100+0+0)/4，但不低于原有的40
		assertEquals(40f, dao.getSingleCourseStudyRecord("c1").getStudyRate(), 0.01f);

		// 网页（course_url，请求码510），最短学习1分钟：学30秒未学完，再学40秒学完
		Intent webIntent = click(tab.get(), "c1s3");
		assertEquals(510, shadowOf(tab.get()).peekNextStartedActivityForResult().requestCode);
		assertEquals(ElsWebActivity.sco.getWebUrl(), webIntent.getStringExtra("course_url"));
		ElsWebActivity.sco.setMinStudyTime(1f);
		for (long visit : new long[] { 30000, 40000 }) {
			ElsWebActivity web = Robolectric.buildActivity(ElsWebActivity.class, webIntent).setup().get();
			web.startStudyTime = System.currentTimeMillis() - visit;
			web.findViewById(R.id.els_web_exit_btn).performClick();
			confirm();
			assertTrue(web.isFinishing());
			assertEquals(visit == 40000, dao.getScoStudyRecord("c1", "c1s3").getStudyComplete());
		}
		assertEquals(70000, dao.getScoStudyRecord("c1", "c1s3").getStudyTime(), 3000);

		// 讲义，返回键退出
		ElsLectureActivity lecture = Robolectric.buildActivity(ElsLectureActivity.class, click(tab.get(), "c1s4")).setup().get();
		lecture.startStudyTime = System.currentTimeMillis() - 20000;
		lecture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lecture.isFinishing());

		// 章节与课程显示新的进度：(0+100+100+100)/4，学习时长累加
		tab.pause().resume();
		waitFor(() -> items(list(tab.get())).size() == 4);
		ListView list = list(tab.get());
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("已学完", ((TextView) row.findViewById(R.id.els_detail_sco_state)).getText().toString());
		ElsCourseStudyRecord course = dao.getSingleCourseStudyRecord("c1");
		assertEquals(75f, course.getStudyRate(), 0.01f);
		assertEquals(600000 + 150000, course.getStudyTime(), 9000);

		// 快课的网页章节：请求码510返回时学完（唯一的快课处于评估步骤，这里按学习步骤进入）
		ElsDetailScoActivity kuaiKe = openChapters("c3").get();
		ElsDetailCtrl.course.setCurrentStep(ElsStep.COURSE_COURSE_STUDY.name());
		shadowOf(kuaiKe).receiveResult(click(kuaiKe, "c3s1"), Activity.RESULT_CANCELED, null);
		assertTrue(dao.getScoStudyRecord("c3", "c3s1").getStudyComplete());
	}

	@Test
	public void seekBarKeepsTwoScreenCourseBehindStudiedPoint() throws Exception {
		ElsPlayerActivity player = Robolectric.buildActivity(ElsPlayerActivity.class, click(openChapters("c1").get(), "c1s1")).setup().get();
		player.durationPlayer = 100000;
		player.currentSco.setCurrentPosition(20000);
		SeekBar bar = (SeekBar) player.findViewById(R.id.els_sco_study_progress);
		int[][] drags = { { 80, 20000 }, { 10, 10000 }, { 80, 80000 } };
		for (int[] drag : drags) {
			// 学完后可以向前拖
			player.currentSco.setStudyComplete(drag == drags[2]);
			SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
			listener.onStartTrackingTouch(bar);
			listener.onProgressChanged(bar, drag[0], true);
			listener.onStopTrackingTouch(bar);
			idle();
			assertEquals(drag[1], (int) player.currentSco.getCurrentPosition());
			if (drag == drags[0]) {
				assertEquals("未学完的视频不能向前拖动", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void evaluationRefusesUnansweredQuestionThenSubmits() throws Exception {
		ActivityController<ElsDetailScoActivity> tab = openChapters("c3");
		ElsEvaluateActivity evaluate = Robolectric.buildActivity(ElsEvaluateActivity.class, click(tab.get(), "c3s1")).setup().get();
		ViewPager pager = pager(evaluate);
		assertEquals(3, pager.getAdapter().getCount());
		option(pager, 0, "A").performClick();
		View next = evaluate.findViewById(R.id.els_evaluate_next_btn);
		next.performClick();
		next.performClick();
		assertEquals("提交", ((TextView) next).getText().toString());
		submit(evaluate, "提交失败");
		assertFalse(evaluate.isFinishing());

		evaluate.findViewById(R.id.els_evaluate_pre_btn).performClick();
		option(pager, 1, "B").performClick();
		next.performClick();
		// 课程的步骤含课后测试时，评估后进入课后测试
		ElsDetailCtrl.course.setAllSteps(ElsDetailCtrl.course.getAllSteps() + "," + ElsStep.COURSE_EXAM.name());
		submit(evaluate, "提交成功");
		assertTrue(evaluate.isFinishing());
		assertEquals(ElsStep.COURSE_EXAM.name(), dao.getSingleCourseStudyRecord("c3").getCurrentStep());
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
		String key = "backstage_sync_study_record_time";
		long hourAgo = System.currentTimeMillis() - 3600000L;
		SharedPreferenceUtils.setMemory(key, hourAgo);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1000L, (long) dao.getSingleCourseStudyRecord("c3").getStudyTime());
		assertEquals(hourAgo, SharedPreferenceUtils.getSharePreference().getLong(key, 0));

		long start = System.currentTimeMillis();
		SharedPreferenceUtils.setMemory(key, start - 13 * 3600000L);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> SharedPreferenceUtils.getSharePreference().getLong(key, 0) >= start);
		assertEquals(900000L, (long) dao.getSingleCourseStudyRecord("c1").getStudyTime());
		assertEquals(900000L, (long) ServiceManager.getService(ElsService.class).getCourseInfoById("c1").getStudyTime());
		assertEquals(1800000L, (long) dao.getSingleCourseStudyRecord("c3").getStudyTime());
		assertEquals(ElsStep.COURSE_EVALUATE.name(), dao.getSingleCourseStudyRecord("c3").getCurrentStep());
		assertEquals(2, dao.getLocalCourses().size());
	}

	/** 同步后打开课程详情的章节页，等章节列出 */
	private static ActivityController<ElsDetailScoActivity> openChapters(String courseId) throws Exception {
		new ElsSyncCtrl().syncCourseAndRecord();
		new ElsDetailCtrl().initCourse(courseId);
		ActivityController<ElsDetailScoActivity> tab = Robolectric.buildActivity(ElsDetailScoActivity.class).setup();
		waitFor(() -> !items(list(tab.get())).isEmpty());
		return tab;
	}

	private static ListView list(ElsDetailScoActivity tab) {
		return (ListView) tab.findViewById(R.id.els_course_detail_sco_listview);
	}

	/** 点击章节，返回启动的页面 */
	private static Intent click(ElsDetailScoActivity tab, String scoId) {
		List<Object> scos = items(list(tab));
		for (int i = 0; i < scos.size(); i++) {
			if (((ElsSco) scos.get(i)).getScoId().equals(scoId)) {
				clickItem(list(tab), i);
			}
		}
		return shadowOf(tab).peekNextStartedActivity();
	}

	private static ViewPager pager(ElsEvaluateActivity evaluate) throws Exception {
		ViewPager pager = (ViewPager) evaluate.findViewById(R.id.els_evaluate_question_container);
		waitFor(() -> pager.getAdapter() != null);
		return pager;
	}

	/** 第page题中序号为key的选项 */
	private static CompoundButton option(ViewPager pager, int page, String key) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (((TextView) child.findViewById(R.id.els_evaluate_question_content)).getText().toString().startsWith((page + 1) + ".")) {
				return (CompoundButton) child.findViewWithTag(key);
			}
		}
		throw new AssertionError("page " + page + " not shown");
	}

	private static void submit(ElsEvaluateActivity evaluate, String message) throws Exception {
		evaluate.findViewById(R.id.els_evaluate_next_btn).performClick();
		confirm();
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
