/*
 * Robolectric tests for the micro-course centre: the optional and learning lists, keyword search,
 * the course synopsis, choosing a course and opening its web page. A second test checks that
 * choosing moves a course from the optional list to the learning list and that a course the user
 * cannot see is refused with a dialog. assertList waits for the server-loaded list to reach the
 * expected size before comparing titles in order. enter builds a synopsis page from a course
 * holding only an id and waits for either outcome of choosing it.
 */
package com.galmetra.android.defaults.tmc.view;

import static com.galmetra.android.defaults.ems.view.EmsExamJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.util.comp.TmcCourseSynopsisDialog;
import com.galmetra.paas.sdk.util.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 选课中心（可选课程、进入学习、搜索）-> 微课简介 -> 选课并进入 -> 微课网页；选课后列表的变化
 */
@RunWith(RobolectricTestRunner.class)
public class TmcJobTest {

	@Before
	public void setUp() {
		// Each test starts logged in as student1, so both tests see the same server data.
		ServerTestSupport.loginAs("student1");
	}

	@Test
	public void courseCentreSearchChooseAndEnterWebCourse() throws Exception {
		TmcMainActivity main = Robolectric.buildActivity(TmcMainActivity.class).setup().get();
		// The default tab lists the courses the user can still choose.
		assertList(main, "五分钟读懂安全生产", "高效沟通技巧");
		// 【进入学习】：游标移到右边，列出已选的微课
		main.findViewById(R.id.tmc_main_learning_scope).performClick();
		// Switching to the learning tab hides the right-hand gray cursor.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tmc_main_scope_right_gray_cursor).getVisibility());
		assertList(main, "时间管理入门");

		main.findViewById(R.id.tmc_main_search_btn).performClick();
		TmcCourseSearchActivity search = Robolectric.buildActivity(TmcCourseSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.tmc_search_key)).setText("安全");
		// Search runs in the background, so the result count is awaited rather than read right
		// away.
		search.findViewById(R.id.tmc_search_btn).performClick();
		ListView results = (ListView) search.findViewById(R.id.tmc_search_list);
		waitFor(() -> results.getAdapter().getCount() == 1);
		// Clicking the single result opens the synopsis; the test builds it from the intent the
		// click started.
		shadowOf(results).performItemClick(0);
		TmcCourseSynopsisActivity synopsis = Robolectric.buildActivity(TmcCourseSynopsisActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals("五分钟读懂安全生产", text(synopsis, R.id.tmc_course_first_title));
		synopsis.findViewById(R.id.tmc_course_synopsis_enter).performClick();
		// Entering finishes the synopsis page, and only then is the started web intent read.
		waitFor(() -> synopsis.isFinishing());
		Intent web = shadowOf(synopsis).getNextStartedActivity();
		// The URL ends with the chosen course's id, m1.
		assertTrue(web.getStringExtra("detail_url").endsWith("/page/tmc/m1"));
		TmcWebviewActivity page = Robolectric.buildActivity(TmcWebviewActivity.class, web).setup().get();
		// The web page shows the same title as the synopsis it came from.
		assertEquals("五分钟读懂安全生产", text(page, R.id.tmc_webview_title));
		// 返回键以外的键交给默认处理
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void choosingMovesCourseToLearningAndRefusalShowsDialog() throws Exception {
		// The controller is kept so the main page can be paused and resumed, which makes it reload
		// its list.
		ActivityController<TmcMainActivity> controller = Robolectric.buildActivity(TmcMainActivity.class).setup();
		// Choosing m2 succeeds and closes the synopsis.
		assertTrue(enter("m2").isFinishing());
		controller.pause().resume();
		// After the reload, only one course remains in the optional list.
		assertList(controller.get(), "五分钟读懂安全生产");
		// 用户看不到的微课：选课失败，提示框，留在简介页
		assertFalse(enter("m4").isFinishing());
		// The learning tab now holds two courses, m2's among them.
		controller.get().findViewById(R.id.tmc_main_learning_scope).performClick();
		assertList(controller.get(), "高效沟通技巧", "时间管理入门");
	}

	private static TmcCourseSynopsisActivity enter(String id) throws Exception {
		// Gson leaves every field but id at its default, so the synopsis gets only the id to work
		// with.
		TimeMicroCourse course = JsonUtil.GSON.fromJson("{\"id\":\"" + id + "\"}", TimeMicroCourse.class);
		TmcCourseSynopsisActivity synopsis = Robolectric.buildActivity(TmcCourseSynopsisActivity.class,
				new Intent().putExtra("TimeMicroCourse", course)).setup().get();
		synopsis.findViewById(R.id.tmc_course_synopsis_enter).performClick();
		// Waits for either outcome, success (finishing) or refusal (the synopsis dialog), so the
		// caller can tell them apart with isFinishing.
		waitFor(() -> synopsis.isFinishing() || ShadowDialog.getLatestDialog() instanceof TmcCourseSynopsisDialog);
		return synopsis;
	}

	/** 当前 tab 的列表从服务端加载完后依次为 titles */
	private static void assertList(TmcMainActivity main, String... titles) throws Exception {
		// The view is looked up again in each poll, so a list view replaced while loading is still
		// found.
		waitFor(() -> ((ListView) main.findViewById(R.id.tmc_course_list)).getAdapter().getCount() == titles.length);
		ListView list = (ListView) main.findViewById(R.id.tmc_course_list);
		for (int i = 0; i < titles.length; i++) {
			// Items must be TimeMicroCourse objects; titles are compared in list order.
			assertEquals(titles[i], ((TimeMicroCourse) list.getAdapter().getItem(i)).getCourseTitle());
		}
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
