/*
 * Comment tab of the course detail screen. It reads the static ElsDetailCtrl.course, so that
 * course must be set before this activity starts. It picks the text for the empty view and lets
 * ElsCommentAdapter fill the list.
 */
package com.galmetra.android.defaults.els.view.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.comment.ElsCommentAdapter;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;

/**
 * 课程详情的评论标签页：分页显示课程的讨论
 */
public class ElsCommentActivity extends BaseActivity {
	ElsCommentAdapter adapter;

	@Override
	public void init() {
		setContentView(R.layout.els_comment);
		TbcListView listView = (TbcListView) findViewById(R.id.els_comment_list);
		// 无评论或评论区未开启时的空视图
		View emptyView = LayoutInflater.from(this).inflate(R.layout.els_comment_listview_empty, null);
		// Only an explicit false counts as closed; a null flag is treated as open and shows the
		// no-comments text.
		boolean closed = ElsDetailCtrl.course.getOpenDsc() != null && !ElsDetailCtrl.course.getOpenDsc();
		((TextView) emptyView.findViewById(R.id.els_course_comment_listview_empty_tv))
				.setText(closed ? R.string.els_comment_closed : R.string.els_comment_none);
		listView.setEmptyView(emptyView);
		adapter = new ElsCommentAdapter(listView, this);
		listView.setAdapter(adapter);
		adapter.updateData(true);
	}
}
