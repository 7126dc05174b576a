package com.galmetra.android.defaults.els.view.study;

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
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoStudyRecord;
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

import java.util.concurrent.Callable;

/**
 * J12 学习章节、J13 课程评估、J16 学习记录同步，以及它们依据的规则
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
		// 视频章节：播放器，侧边栏换到第二章，学一分钟看到结尾后退出
		ElsPlayerActivity player = Robolectric.buildActivity(ElsPlayerActivity.class, click(tab.get(), "c1s1")).setup().get();
		idle();
		assertTrue(player.player.isPlaying());
		player.findViewById(R.id.els_player_charpter_btn).performClick();
		ListView side = (ListView) player.findViewById(R.id.els_sco_list);
		assertEquals(View.VISIBLE, side.getVisibility());
		shadowOf(side).performItemClick(1);
		idle();
		assertEquals("c1s2", player.currentSco.getScoId());
		assertEquals(player.currentSco.getScoName(), text(player, R.id.els_course_sco_name));
		player.durationPlayer = 100000;
		player.startStudyTime = System.currentTimeMillis() - 60000;
		player.player.seekTo(100000);
		player.findViewById(R.id.els_sco_exit_btn).performClick();
		idle();
		assertTrue(player.isFinishing());
		ElsScoStudyRecord video = dao.getScoStudyRecord("c1", "c1s2");
		assertTrue(video.getStudyComplete());
		assertEquals(60000, video.getStudyTime(), 3000);

		// 网页章节（course_url，请求码510），学半分钟后确认退出
		Intent webIntent = click(tab.get(), "c1s3");
		assertEquals(510, shadowOf(tab.get()).peekNextStartedActivityForResult().requestCode);
		ElsWebActivity web = Robolectric.buildActivity(ElsWebActivity.class, webIntent).setup().get();
		assertEquals(ElsWebActivity.sco.getWebUrl(), webIntent.getStringExtra("course_url"));
		web.startStudyTime = System.currentTimeMillis() - 30000;
		web.findViewById(R.id.els_web_exit_btn).performClick();
		confirm();
		assertTrue(web.isFinishing());
		assertEquals(30000, dao.getScoStudyRecord("c1", "c1s3").getStudyTime(), 3000);

		// 讲义章节，返回键退出
		ElsLectureActivity lecture = Robolectric.buildActivity(ElsLectureActivity.class, click(tab.get(), "c1s4")).setup().get();
		lecture.startStudyTime = System.currentTimeMillis() - 20000;
		lecture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lecture.isFinishing());
		assertEquals(20000, dao.getScoStudyRecord("c1", "c1s4").getStudyTime(), 3000);

		// 章节与课程显示新的进度：三章学完 (100+100+100+0)/4，学习时长累加
		tab.pause().resume();
		waitForRows(tab.get());
		assertEquals("已学完", rowState(tab.get(), "c1s2"));
		ElsCourseStudyRecord course = dao.getSingleCourseStudyRecord("c1");
		assertEquals(75f, course.getStudyRate(), 0.01f);
		assertEquals(600000 + 110000, course.getStudyTime(), 9000);

		// 快课的网页章节：请求码510返回时学完（唯一的快课处于评估步骤，这里按学习步骤进入）
		tab = openChapters("c3");
		ElsDetailCtrl.course.setCurrentStep(ElsStep.COURSE_COURSE_STUDY.name());
		Intent kuaiKe = click(tab.get(), "c3s1");
		shadowOf(tab.get()).receiveResult(kuaiKe, Activity.RESULT_CANCELED, null);
		assertTrue(dao.getScoStudyRecord("c3", "c3s1").getStudyComplete());
	}

	@Test
	public void seekBarKeepsTwoScreenCourseBehindStudiedPoint() {
		ActivityController<ElsDetailScoActivity> tab = openChapters("c1");
		ElsPlayerActivity player = Robolectric.buildActivity(ElsPlayerActivity.class, click(tab.get(), "c1s1")).setup().get();
		player.durationPlayer = 100000;
		player.currentSco.setCurrentPosition(20000);
		SeekBar bar = (SeekBar) player.findViewById(R.id.els_sco_study_progress);
		drag(bar, 80);
		assertEquals(20000, (int) player.currentSco.getCurrentPosition());
		assertEquals("未学完的视频不能向前拖动", ShadowToast.getTextOfLatestToast());
		drag(bar, 10);
		assertEquals(10000, (int) player.currentSco.getCurrentPosition());
		player.currentSco.setStudyComplete(true);
		drag(bar, 80);
		assertEquals(80000, (int) player.currentSco.getCurrentPosition());
	}

	@Test
	public void webChapterCompletesOnceStudyTimeReachesMinimum() {
		ActivityController<ElsDetailScoActivity> tab = openChapters("c1");
		Intent intent = click(tab.get(), "c1s3");
		ElsWebActivity.sco.setMinStudyTime(1f);
		long[] visits = { 30000, 40000 };
		for (long visit : visits) {
			ElsWebActivity web = Robolectric.buildActivity(ElsWebActivity.class, intent).setup().get();
			web.startStudyTime = System.currentTimeMillis() - visit;
			web.findViewById(R.id.els_web_exit_btn).performClick();
			confirm();
			assertEquals(visit == 40000, dao.getScoStudyRecord("c1", "c1s3").getStudyComplete());
		}
		assertEquals(70000, dao.getScoStudyRecord("c1", "c1s3").getStudyTime(), 3000);
		// 课程进度取章节平均值，但不低于原有的40
		assertEquals(40f, dao.getSingleCourseStudyRecord("c1").getStudyRate(), 0.01f);
		assertEquals(670000, dao.getSingleCourseStudyRecord("c1").getStudyTime(), 6000);
	}

	@Test
	public void evaluationRefusesUnansweredQuestionThenSubmits() throws Exception {
		ActivityController<ElsDetailScoActivity> tab = openChapters("c3");
		final ElsEvaluateActivity evaluate = Robolectric.buildActivity(ElsEvaluateActivity.class, click(tab.get(), "c3s1")).setup().get();
		final ViewPager pager = (ViewPager) evaluate.findViewById(R.id.els_evaluate_question_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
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
		submit(evaluate, "提交成功");
		assertTrue(evaluate.isFinishing());
		// 课程没有评估之后的步骤：仍在评估；再次打开时只读显示已提交的答案
		assertEquals(ElsStep.COURSE_EVALUATE.name(), dao.getSingleCourseStudyRecord("c3").getCurrentStep());
		final ElsEvaluateActivity again = Robolectric.buildActivity(ElsEvaluateActivity.class).setup().get();
		final ViewPager answered = (ViewPager) again.findViewById(R.id.els_evaluate_question_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answered.getAdapter() != null;
			}
		});
		assertTrue(option(answered, 0, "A").isChecked());
		assertFalse(option(answered, 0, "A").isEnabled());
		assertTrue(((RatingBar) again.findViewById(R.id.els_evaluate_ratingbar)).isIndicator());
	}

	@Test
	public void evaluationMovesCourseToExamWhenStepsHoldIt() throws Exception {
		openChapters("c3");
		ElsDetailCtrl.course.setAllSteps(ElsDetailCtrl.course.getAllSteps() + "," + ElsStep.COURSE_EXAM.name());
		final ElsEvaluateActivity evaluate = Robolectric.buildActivity(ElsEvaluateActivity.class).setup().get();
		final ViewPager pager = (ViewPager) evaluate.findViewById(R.id.els_evaluate_question_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		option(pager, 0, "C").performClick();
		option(pager, 1, "A").performClick();
		evaluate.bar = (RatingBar) evaluate.findViewById(R.id.els_evaluate_ratingbar);
		assertEquals("提交成功", evaluate.submitEvaluate());
		assertEquals(ElsStep.COURSE_EXAM.name(), dao.getSingleCourseStudyRecord("c3").getCurrentStep());
		assertEquals(ElsStep.COURSE_EXAM.name(), ElsDetailCtrl.course.getCurrentStep());
	}

	@Test
	public void networkChangeSyncsRecordsAtMostEveryTwelveHours() throws Exception {
		// 本地c1学得比服务端多，c3学得比服务端少
		dao.saveOrReplaceCourseStudyRecord(record("c1", ElsStep.COURSE_COURSE_STUDY, 900000L));
		dao.saveOrReplaceCourseStudyRecord(record("c3", ElsStep.COURSE_COURSE_STUDY, 1000L));
		final String key = "backstage_sync_study_record_time";
		long hourAgo = System.currentTimeMillis() - 3600000L;
		SharedPreferenceUtils.setMemory(key, hourAgo);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1000L, (long) dao.getSingleCourseStudyRecord("c3").getStudyTime());
		assertEquals(hourAgo, SharedPreferenceUtils.getSharePreference().getLong(key, 0));

		final long start = System.currentTimeMillis();
		SharedPreferenceUtils.setMemory(key, start - 13 * 3600000L);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferenceUtils.getSharePreference().getLong(key, 0) >= start;
			}
		});
		assertEquals(900000L, (long) dao.getSingleCourseStudyRecord("c1").getStudyTime());
		assertEquals(900000L, (long) ServiceManager.getService(ElsService.class).getCourseInfoById("c1").getStudyTime());
		assertEquals(1800000L, (long) dao.getSingleCourseStudyRecord("c3").getStudyTime());
		assertEquals(ElsStep.COURSE_EVALUATE.name(), dao.getSingleCourseStudyRecord("c3").getCurrentStep());
		assertEquals(2, dao.getLocalCourses().size());
	}

	private static ElsCourseStudyRecord record(String courseId, ElsStep step, Long studyTime) {
		ElsCourseStudyRecord r = new ElsCourseStudyRecord();
		r.setCourseId(courseId);
		r.setUserId("u1");
		r.setCurrentStep(step.name());
		r.setStudyTime(studyTime);
		return r;
	}

	/** 同步后打开课程详情的章节页，等章节列出 */
	static ActivityController<ElsDetailScoActivity> openChapters(String courseId) {
		new ElsSyncCtrl().syncCourseAndRecord();
		new ElsDetailCtrl().initCourse(courseId);
		ActivityController<ElsDetailScoActivity> tab = Robolectric.buildActivity(ElsDetailScoActivity.class).setup();
		waitForRows(tab.get());
		return tab;
	}

	static void waitForRows(final ElsDetailScoActivity tab) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return position(tab, null) > 0;
			}
		});
	}

	/** 章节行的位置（scoId为null时为第一行），没有时为-1 */
	static int position(ElsDetailScoActivity tab, String scoId) {
		ListView list = (ListView) tab.findViewById(R.id.els_course_detail_sco_listview);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ElsSco && (scoId == null || scoId.equals(((ElsSco) item).getScoId()))) {
				return i;
			}
		}
		return -1;
	}

	static Intent click(ElsDetailScoActivity tab, String scoId) {
		shadowOf((ListView) tab.findViewById(R.id.els_course_detail_sco_listview)).performItemClick(position(tab, scoId));
		return shadowOf(tab).peekNextStartedActivity();
	}

	static String rowState(ElsDetailScoActivity tab, String scoId) {
		ListView list = (ListView) tab.findViewById(R.id.els_course_detail_sco_listview);
		View row = list.getAdapter().getView(position(tab, scoId), null, list);
		return ((TextView) row.findViewById(R.id.els_detail_sco_state)).getText().toString();
	}

	/** 第page页中序号为key的选项 */
	static CompoundButton option(ViewPager pager, int page, String key) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup child = (ViewGroup) pager.getChildAt(i);
			TextView content = (TextView) child.findViewById(R.id.els_evaluate_question_content);
			if (content.getText().toString().startsWith((page + 1) + ".")) {
				return (CompoundButton) child.findViewWithTag(key);
			}
		}
		throw new AssertionError("page " + page + " not shown");
	}

	static void submit(ElsEvaluateActivity evaluate, final String message) throws Exception {
		evaluate.findViewById(R.id.els_evaluate_next_btn).performClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return message.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
		idle();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(20);
				idle();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
