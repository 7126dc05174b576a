package com.galmetra.android.defaults.els.view.detail;

import static com.galmetra.android.defaults.els.ElsTestSupport.clickItem;
import static com.galmetra.android.defaults.els.ElsTestSupport.items;
import static com.galmetra.android.defaults.els.ElsTestSupport.started;
import static com.galmetra.android.defaults.els.ElsTestSupport.waitFor;
import static com.galmetra.android.defaults.els.ElsTestSupport.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.comment.ElsCourseCommentReply;
import com.galmetra.android.defaults.els.view.comment.ElsCommentActivity;
import com.galmetra.android.defaults.els.view.comment.ElsCommentDetailActivity;
import com.galmetra.android.defaults.els.view.index.AllCoursesActivity;
import com.galmetra.android.defaults.els.view.study.ElsPlayerActivity;
import com.galmetra.android.defaults.els.view.study.ElsWebActivity;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * J11 课程详情（权限、选课、移除、章节进入学习）、J14 课程评论
 */
@RunWith(RobolectricTestRunner.class)
public class ElsDetailJobTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	/** 在全部课程中点击第 index 门课程，打开课程详情 */
	private ElsDetailActivity openFromAllCourses(int index) throws Exception {
		AllCoursesActivity all = Robolectric.buildActivity(AllCoursesActivity.class).setup().get();
		TbcListView list = (TbcListView) all.findViewById(R.id.all_courses_list);
		waitForItems(list, 10);
		clickItem(list, index);
		return Robolectric.buildActivity(ElsDetailActivity.class, started(all, ElsDetailActivity.class)).setup().get();
	}

	@Test
	public void detailChecksPurviewChoosesRemovesAndOpensChapters() throws Exception {
		// c4 只对其他用户开放
		assertTrue(openFromAllCourses(3).isFinishing());
		assertEquals("该课程已受限", ShadowToast.getTextOfLatestToast());

		openFromAllCourses(5);
		// 简介：c6 五个版块都为空
		ElsDetailIntroActivity intro = Robolectric.buildActivity(ElsDetailIntroActivity.class).setup().get();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.els_course_detail_no_intro_text).getVisibility());
		final ElsDetailScoActivity sco = Robolectric.buildActivity(ElsDetailScoActivity.class).setup().get();
		final TextView button = (TextView) sco.findViewById(R.id.choose_remove_btn);
		TbcListView chapters = (TbcListView) sco.findViewById(R.id.els_course_detail_sco_listview);
		assertEquals("时间管理", ((TextView) sco.findViewById(R.id.els_course_name)).getText().toString());
		assertEquals("选择", button.getText().toString());
		button.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "移除".equals(button.getText().toString());
			}
		});
		// 选课后出现在我的课程（学习中）
		assertEquals("c6", new MyCourseDao().getPageMyCourses(false, new Page<ElsCourse>()).getRows().get(0).getId());
		waitForItems(chapters, 1);
		button.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sco.isFinishing());
		assertFalse(new ElsDetailCtrl().checkCourseChoiced("c6"));

		// 已选课程c1：视频章节进入播放器，网页章节以请求码510进入网页学习
		new ElsSyncCtrl().syncCourseAndRecord();
		new ElsDetailCtrl().initCourse("c1");
		ElsDetailScoActivity c1 = Robolectric.buildActivity(ElsDetailScoActivity.class).setup().get();
		chapters = (TbcListView) c1.findViewById(R.id.els_course_detail_sco_listview);
		waitForItems(chapters, 4);
		clickItem(chapters, 0);
		Intent play = started(c1, ElsPlayerActivity.class);
		assertEquals("c1s1", play.getStringExtra("sco_id"));
		clickItem(chapters, 2);
		assertEquals(510, shadowOf(c1).getNextStartedActivityForResult().requestCode);
		assertEquals("c1s3", ElsWebActivity.sco.getScoId());
	}

	@Test
	public void commentsListNewestFirstAndOpenReplies() throws Exception {
		new ElsSyncCtrl().syncCourseAndRecord();
		new ElsDetailCtrl().initCourse("c1");
		ElsCommentActivity comments = Robolectric.buildActivity(ElsCommentActivity.class).setup().get();
		TbcListView list = (TbcListView) comments.findViewById(R.id.els_comment_list);
		waitForItems(list, 2);
		assertEquals("m2", ((ElsCourseCommentReply) items(list).get(0)).getId());
		clickItem(list, 1);
		Intent intent = started(comments, ElsCommentDetailActivity.class);
		ElsCommentDetailActivity detail = Robolectric.buildActivity(ElsCommentDetailActivity.class, intent).setup().get();
		TbcListView replies = (TbcListView) detail.findViewById(R.id.els_comment_detail_reply_list);
		waitForItems(replies, 2);
		assertEquals("同感，第二节也不错。", ((ElsCourseCommentReply) items(replies).get(0)).getContent());
		assertEquals("2", ((TextView) detail.findViewById(R.id.els_course_comment_reply_count)).getText().toString());
	}
}
