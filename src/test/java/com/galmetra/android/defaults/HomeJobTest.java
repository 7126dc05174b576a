/*
 * Tests the home screen under Robolectric against the stub server, logged in as student1. Async
 * work is drained by the imported waitFor, which polls a condition until it holds. The grid
 * helpers `name` and `badge` build a fresh tile from the adapter on each call, so they read
 * current adapter data and not a view that is on screen. `tap` and `startedNext` click a banner
 * page and then poll the activity's started-intent queue for the page it opened. The tests cover
 * tiles, badges, the banner dots and page recycling, where each banner leads, topic courses, and
 * the survey reminder saved by a settings sync.
 */
package com.galmetra.android.defaults;

import static com.galmetra.android.defaults.ems.view.EmsExamJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.common.ctrl.SlidingViewPager;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.els.view.topic.ElsCourseTopicPopularizeActivity;
import com.galmetra.android.defaults.ems.view.EmsExamActivity;
import com.galmetra.android.defaults.ems.view.EmsMyExamActivity;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.me.view.MeSettingAcitvity;
import com.galmetra.android.defaults.tam.view.TamActivityDetailActivity;
import com.galmetra.android.defaults.tam.view.TamWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 首页、推广图点击、课程专题、问卷同步
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	/**
	 * loginAs restarts the stub server and resets its store, so each test starts from the seed
	 * data.
	 */
	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	/**
	 * Waits until the grid holds 4 tiles and the third tile's badge is visible. That means both
	 * the app list and the reminder counts have loaded before a test reads them.
	 */
	private IndexActivity openHome() throws Exception {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_app_gv);
		// badge(grid, 2) is rebuilt on every poll, so the lambda sees badge changes as soon as the
		// adapter data changes.
		waitFor(() -> grid.getAdapter().getCount() == 4 && badge(grid, 2).getVisibility() == View.VISIBLE);
		return home;
	}

	@Test
	public void homeShowsBannerTilesAndBadges() throws Exception {
		IndexActivity home = openHome();
		GridView grid = (GridView) home.findViewById(R.id.home_app_gv);
		// 服务端7个应用中本客户端有页面的4个
		assertEquals("课程中心", name(grid, 0));
		assertEquals("微课", name(grid, 1));
		assertEquals("我的考试", name(grid, 2));
		assertEquals("设置", name(grid, 3));
		// The exam tile shows the one exam reminder.
		assertEquals("1", badge(grid, 2).getText().toString());
		// 我的课程同步完成的广播更新课程中心的提醒
		waitFor(() -> badge(grid, 0).getVisibility() == View.VISIBLE);
		// The expected number comes from the local DAO rather than a literal, so the check follows
		// the seed data.
		assertEquals(String.valueOf(new MyCourseDao().countUnfinishedCourses()), badge(grid, 0).getText().toString());

		SlidingViewPager pager = (SlidingViewPager) home.findViewById(R.id.home_extension_vp);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.home_extension_pots);
		// There is one dot per banner item, 8 in all.
		assertEquals(8, dots.getChildCount());
		assertEquals(R.drawable.home_app_gv_pot_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Stepping back one page from the start moves the selected dot to the last one (index 7).
		// So the indicator wraps around the 8 items.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		assertEquals(R.drawable.home_app_gv_pot_selected, shadowOf(dots.getChildAt(7).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.home_app_gv_pot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// 滑过的页面移出轮播图，只留当前页与两侧各一页
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		// After five forward moves, the pager holds only 3 child views.
		assertEquals(3, pager.getChildCount());

		// The grid has no tile views attached in this test, so the click passes a null view, with
		// position 2 and id 2 for the exam tile.
		grid.performItemClick(null, 2, 2);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EmsMyExamActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void bannerTapsOpenTheirTargetsAndTopicCoursesOpenDetail() throws Exception {
		IndexActivity home = openHome();
		SlidingViewPager pager = (SlidingViewPager) home.findViewById(R.id.home_extension_vp);
		// The URLs point at the stub server on port 8686, which ServerTestSupport starts.
		String base = "http://127.0.0.1:8686/page/";
		// Offsets 0 to 7 are relative to the current page, one per banner item. Each tap checks
		// the activity it opened and the extra that carries the target.
		assertEquals(base + "notice", tap(home, pager, 0, TamWebViewActivity.class).getStringExtra("url"));
		tap(home, pager, 1, ElsDetailActivity.class);
		// The course banner sets the static ElsDetailCtrl.course instead of passing an extra, so
		// the id is read from there.
		assertEquals("c1", ElsDetailCtrl.course.getId());
		assertEquals("a1", tap(home, pager, 2, TamActivityDetailActivity.class).getStringExtra("activityId"));
		assertEquals(base + "micro_course?id=m1", tap(home, pager, 3, TamWebViewActivity.class).getStringExtra("url"));
		assertEquals(base + "micro_website?id=m1", tap(home, pager, 4, TamWebViewActivity.class).getStringExtra("url"));
		// The topic intent is kept so the topic page below gets the same extras.
		Intent intent = tap(home, pager, 5, ElsCourseTopicPopularizeActivity.class);
		assertEquals(base + "survey?id=s1", tap(home, pager, 6, TamWebViewActivity.class).getStringExtra("url"));
		assertEquals("e1", tap(home, pager, 7, EmsExamActivity.class).getStringExtra(EmsExamActivity.EXAM_ID));

		// 专题页：专题的课程，点击打开课程详情
		ElsCourseTopicPopularizeActivity topic = Robolectric.buildActivity(ElsCourseTopicPopularizeActivity.class, intent).setup().get();
		ListView list = (ListView) topic.findViewById(R.id.home_topic_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("新员工专题", ((TextView) topic.findViewById(R.id.home_topic_title)).getText().toString());
		TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.home_topic_item_title);
		assertTrue(title.getText().length() > 0);
		// Clicking the first topic row opens course c4.
		shadowOf(list).performItemClick(0);
		startedNext(topic, ElsDetailActivity.class);
		assertEquals("c4", ElsDetailCtrl.course.getId());
	}

	@Test
	public void settingsSyncStoresSurveyReminder() throws Exception {
		MeSettingAcitvity settings = Robolectric.buildActivity(MeSettingAcitvity.class).setup().get();
		// The data sync runs in the background, so the stored survey reminder is polled.
		settings.findViewById(R.id.home_setting_data_layout).performClick();
		// s1、s3 开放，s2 已结束
		waitFor(() -> ServerTestSupport.storedReminder(AppCode.qsm_user) == 2);
	}

	/**
	 * instantiateItem returns the page view for the absolute position current item + offset.
	 * Counting from the current item keeps the taps independent of where the pager starts.
	 */
	private static Intent tap(Activity home, SlidingViewPager pager, int offset, Class<?> target) throws Exception {
		((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem() + offset)).performClick();
		return startedNext(home, target);
	}

	private static Intent startedNext(Activity activity, Class<?> target) throws Exception {
		// A single-element array lets the lambda hand the polled intent back, since a lambda
		// cannot assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// page.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(target.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String name(GridView grid, int position) {
		// Passing a null convertView makes the adapter inflate a new tile for the position.
		View tile = grid.getAdapter().getView(position, null, grid);
		return ((TextView) tile.findViewById(R.id.home_app_item_name)).getText().toString();
	}

	private static TextView badge(GridView grid, int position) {
		return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.home_app_item_badge);
	}
}
