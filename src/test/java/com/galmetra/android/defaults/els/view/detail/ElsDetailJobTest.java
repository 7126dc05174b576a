/*
 * Course detail tests driven the way a user would move. Each test logs in, opens the course index,
 * switches to all courses and clicks a course, then works with the detail's child tabs through
 * ElsTestSupport. Together the tests cover purview refusal, the chapter list of a single-video
 * course, choosing and removing with a progress dialog, an unreachable chapter list, the intro's
 * empty sections, approval-course states per user, and comment replies. Each loginAs restarts the
 * stub server and resets its store, so application states seen by one user do not carry over.
 */
package com.galmetra.android.defaults.els.view.detail;

import static com.galmetra.android.defaults.els.ElsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.comment.ElsCourseCommentReply;
import com.galmetra.android.defaults.els.view.comment.ElsCommentDetailActivity;
import com.galmetra.android.defaults.els.view.index.ElsIndexActivity;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * 课程详情（权限、课程头与章节、简介、选课、申请、移除）、评论：从课程首页的全部课程打开，经详情的标签按钮
 */
@RunWith(RobolectricTestRunner.class)
public class ElsDetailJobTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	/** 课程首页的全部课程中点击第 n 门课程（cn），等到详情的标签页出现 */
	private static ElsDetailActivity detail(int n) throws Exception {
		ElsIndexActivity index = Robolectric.buildActivity(ElsIndexActivity.class).setup().get();
		waitFor(() -> items(list(tab(index, 0), R.id.my_courses_list)).size() > 0);
		Activity all = tab(index, R.id.radio_button1);
		waitForItems(list(all, R.id.all_courses_list), 10);
		clickItem(list(all, R.id.all_courses_list), n - 1);
		ElsDetailActivity detail = open(all, ElsDetailActivity.class);
		// A restricted course finishes the detail instead of showing tabs, so either outcome ends
		// the wait.
		waitFor(() -> detail.isFinishing() || tab(detail, 0) != null);
		return detail;
	}

	/** 章节标签页的选课/申请/移除按钮 */
	private static TextView button(Activity detail) {
		// Clicking the study tab button makes the chapter tab current, and the button is looked up
		// inside it.
		return (TextView) tab(detail, R.id.els_detail_tab_study).findViewById(R.id.choose_remove_btn);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void detailChecksPurviewShowsChaptersChoosesAndRemoves() throws Exception {
		// c4 只对其他用户开放
		assertTrue(detail(4).isFinishing());
		assertEquals("该课程已受限", ShadowToast.getTextOfLatestToast());
		// c6 单视频课程：按课程生成一个章节
		ElsDetailActivity detail = detail(6);
		Activity chapters = tab(detail, 0);
		assertEquals("时间管理", text(chapters, R.id.els_course_name));
		TbcListView list = list(chapters, R.id.els_course_detail_sco_listview);
		// A single-video course has one chapter generated from the course itself.
		waitForItems(list, 1);
		assertEquals("第1节 时间管理", ((ElsSco) items(list).get(0)).getScoName());
		TextView button = button(detail);
		assertEquals("选择", button.getText().toString());
		button.performClick();
		// Choosing runs in the background, so the label is polled until it turns into "remove".
		waitFor(() -> "移除".equals(button.getText().toString()));
		// 选课后出现在我的课程（学习中）
		assertEquals("c6", new MyCourseDao().getPageMyCourses(false, new Page<ElsCourse>()).getRows().get(0).getId());
		button.performClick();
		// 移除在后台进行，其间显示进度框
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TbcProgressBar && ShadowDialog.getLatestDialog().isShowing());
		background.forEach(Runnable::run);
		// 章节页关闭，其所在的详情随之关闭
		waitFor(() -> chapters.isFinishing());
		// After removal, the local check no longer finds c6 as chosen.
		assertFalse(new ElsDetailCtrl().checkCourseChoiced("c6"));
	}

	@Test
	public void unreachableChapterListShowsRestrictedAndStillOpensTabs() throws Exception {
		// Logging in again resets the store for student2.
		ServerTestSupport.loginAs("student2");
		ElsIndexActivity index = Robolectric.buildActivity(ElsIndexActivity.class).setup().get();
		waitFor(() -> items(list(tab(index, 0), R.id.my_courses_list)).size() > 0);
		Activity all = tab(index, R.id.radio_button1);
		waitForItems(list(all, R.id.all_courses_list), 10);
		// student2 未选的 c1 没有课程视频：打开详情时章节只能从服务器取，这时服务器连不上
		clickItem(list(all, R.id.all_courses_list), 0);
		// The server is stopped after the click but before the detail opens, so fetching the
		// chapters fails while tabs still appear.
		StubServer.stop();
		ElsDetailActivity detail = open(all, ElsDetailActivity.class);
		waitFor(() -> tab(detail, 0) != null);
		assertEquals("课程受限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void introShowsNoneForEmptySectionsAndApprovalCourseIsAppliedFor() throws Exception {
		ElsDetailActivity detail = detail(2);
		Activity intro = tab(detail, R.id.els_detail_tab_intro);
		assertEquals("倾听、表达、反馈。", text(intro, R.id.els_course_detail_intro_webview_outline));
		// An empty intro section shows "无".
		assertEquals("无", text(intro, R.id.els_course_detail_intro_webview_meaning));
		TextView apply = button(detail);
		assertEquals("申请", apply.getText().toString());
		apply.performClick();
		waitFor(() -> "申请中".equals(apply.getText().toString()));
		// After applying, the button stays disabled until the server answers.
		assertFalse(apply.isEnabled());
		// 再次打开时服务端给出申请中状态；student2 的申请未通过：都不能再点
		assertLocked("申请中");
		// Switching to student2 reloads the seed data, where student2's application for c2 was
		// refused.
		ServerTestSupport.loginAs("student2");
		assertLocked("未通过");
	}

	/** 再次打开 c2：按钮显示服务端的申请状态且不能点 */
	private static void assertLocked(String state) throws Exception {
		// Each call reopens c2 from the course index, so the label reflects the state the server
		// now reports.
		TextView button = button(detail(2));
		assertEquals(state, button.getText().toString());
		assertFalse(button.isEnabled());
	}

	@Test
	public void commentsTabListsNewestFirstAndOpensReplies() throws Exception {
		// Opens c1's comment tab through the detail's comment button.
		Activity comments = tab(detail(1), R.id.els_detail_tab_comment);
		TbcListView list = list(comments, R.id.els_comment_list);
		waitForItems(list, 2);
		// m2 comes first because the list shows the newest comment first.
		assertEquals("m2", ((ElsCourseCommentReply) items(list).get(0)).getId());
		// Clicks the second comment (data index 1) to open its replies.
		clickItem(list, 1);
		ElsCommentDetailActivity replies = open(comments, ElsCommentDetailActivity.class);
		waitForItems(list(replies, R.id.els_comment_detail_reply_list), 2);
		assertEquals("同感，第二节也不错。", ((ElsCourseCommentReply) items(list(replies, R.id.els_comment_detail_reply_list)).get(0)).getContent());
	}
}
