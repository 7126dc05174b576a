package com.galmetra.android.defaults.tmc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.util.TmcConstants;
import com.galmetra.android.defaults.util.comp.TmcCourseSynopsisDialog;
import com.galmetra.paas.sdk.util.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * J21：选课中心（可选课程、进入学习、搜索）-> 微课简介 -> 选课并进入 -> 微课网页
 */
@RunWith(RobolectricTestRunner.class)
public class TmcJobTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	@Test
	public void courseCentreSearchChooseAndEnterWebCourse() throws Exception {
		TmcMainActivity main = Robolectric.buildActivity(TmcMainActivity.class).setup().get();
		assertList(main, "五分钟读懂安全生产", "高效沟通技巧");
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tmc_main_scope_left_gray_cursor).getVisibility());

		// 【进入学习】：游标移到右边，列出已选的微课
		main.findViewById(R.id.tmc_main_learning_scope).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tmc_main_scope_left_gray_cursor).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tmc_main_scope_right_gray_cursor).getVisibility());
		assertList(main, "时间管理入门");

		// 搜索 -> 简介 -> 选课并进入 -> 网页微课
		main.findViewById(R.id.tmc_main_search_btn).performClick();
		TmcCourseSearchActivity search = Robolectric.buildActivity(TmcCourseSearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.tmc_search_key)).setText("安全");
		search.findViewById(R.id.tmc_search_btn).performClick();
		ListView results = (ListView) search.findViewById(R.id.tmc_search_list);
		waitFor(() -> results.getAdapter().getCount() == 1);
		shadowOf(results).performItemClick(0);
		Intent synopsisIntent = shadowOf(search).getNextStartedActivity();
		assertEquals(false, synopsisIntent.getBooleanExtra(TmcConstants.COURSE_SUMMARY, true));
		TmcCourseSynopsisActivity synopsis = Robolectric.buildActivity(TmcCourseSynopsisActivity.class, synopsisIntent).setup().get();
		assertEquals("五分钟读懂安全生产", ((TextView) synopsis.findViewById(R.id.tmc_course_first_title)).getText().toString());
		synopsis.findViewById(R.id.tmc_course_synopsis_enter).performClick();
		waitFor(() -> synopsis.isFinishing());
		Intent web = shadowOf(synopsis).getNextStartedActivity();
		assertTrue(web.getStringExtra("detail_url").endsWith("/page/tmc/m1"));
		TmcWebviewActivity page = Robolectric.buildActivity(TmcWebviewActivity.class, web).setup().get();
		assertEquals("五分钟读懂安全生产", ((TextView) page.findViewById(R.id.tmc_webview_title)).getText().toString());
	}

	@Test
	public void listsFollowChoicesAndFailedChoiceShowsDialog() throws Exception {
		// 选课后该课从可选课程移到进入学习
		ActivityController<TmcMainActivity> controller = Robolectric.buildActivity(TmcMainActivity.class).setup();
		assertList(controller.get(), "五分钟读懂安全生产", "高效沟通技巧");
		TmcCourseSynopsisActivity synopsis = enter(JsonUtil.GSON.fromJson("{\"id\":\"m2\",\"courseTitle\":\"高效沟通技巧\"}", TimeMicroCourse.class));
		assertTrue(synopsis.isFinishing());
		controller.pause().resume();
		assertList(controller.get(), "五分钟读懂安全生产");

		// 用户看不到的微课选课失败：提示框，留在简介页
		synopsis = enter(JsonUtil.GSON.fromJson("{\"id\":\"m4\",\"courseTitle\":\"团队管理实务\"}", TimeMicroCourse.class));
		assertFalse(synopsis.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		controller.get().findViewById(R.id.tmc_main_learning_scope).performClick();
		assertList(controller.get(), "高效沟通技巧", "时间管理入门");
	}

	/** 简介页点【选课并进入】，等到选课结果（关闭页面或失败提示） */
	private static TmcCourseSynopsisActivity enter(TimeMicroCourse course) throws Exception {
		TmcCourseSynopsisActivity synopsis = Robolectric.buildActivity(TmcCourseSynopsisActivity.class,
				new Intent().putExtra("TimeMicroCourse", course)).setup().get();
		synopsis.findViewById(R.id.tmc_course_synopsis_enter).performClick();
		waitFor(() -> synopsis.isFinishing() || ShadowDialog.getLatestDialog() instanceof TmcCourseSynopsisDialog);
		return synopsis;
	}

	/** 当前 tab 的列表（从服务端加载完）依次为 titles */
	private static void assertList(TmcMainActivity main, String... titles) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.tmc_course_list);
		int count = titles.length;
		waitFor(() -> list.getAdapter().getCount() == count);
		for (int i = 0; i < count; i++) {
			assertEquals(titles[i], ((TimeMicroCourse) list.getAdapter().getItem(i)).getCourseTitle());
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
