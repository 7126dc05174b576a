/*
 * Shows one comment and its paged replies. The comment arrives as a JSON string in the Intent
 * extra "ElsCourseCommentReply" and is parsed in init. Its id then drives ReplyAdapter, which
 * loads reply pages from ElsCommentService. The static bindComment fills the same item layout for
 * the comment header and for every reply row.
 */
package com.galmetra.android.defaults.els.view.comment;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.domain.comment.ElsCourseCommentReply;
import com.galmetra.android.defaults.els.model.service.ElsCommentService;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.BaseListViewAdapter;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.util.DateUtil;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.util.JsonUtil;

/**
 * 评论详情：评论本身及其回复（分页）
 */
public class ElsCommentDetailActivity extends BaseActivity {
	ElsCourseCommentReply comment;
	ReplyAdapter adapter;

	@Override
	public void init() {
		setContentView(R.layout.els_comment_detail);
		initFinishBtn(R.id.els_comment_detail_return_btn);
		// The extra must parse to a non-null comment, because bindComment and the reply loader use
		// it directly.
		comment = JsonUtil.toObject(getIntent().getStringExtra("ElsCourseCommentReply"), ElsCourseCommentReply.class);
		bindComment(findViewById(R.id.els_comment_detail_comment), comment);
		TbcListView listView = (TbcListView) findViewById(R.id.els_comment_detail_reply_list);
		adapter = new ReplyAdapter(listView);
		listView.setAdapter(adapter);
		adapter.updateData(true);
	}

	/**
	 * 显示一条评论或回复（els_comment_listview_item 的视图）
	 */
	static void bindComment(View view, ElsCourseCommentReply item) {
		if (item.getCreator() != null) {
			ImageCache.loadImg(item.getCreator().getFaceUrl(), (ImageView) view.findViewById(R.id.els_course_comment_author_pic),
					R.drawable.user_photo_default_img);
			((TextView) view.findViewById(R.id.els_course_comment_author)).setText(item.getCreator().getUserName());
		}
		((TextView) view.findViewById(R.id.els_course_comment_time)).setText(DateUtil.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm"));
		((TextView) view.findViewById(R.id.els_course_comment_reply_count)).setText(
				item.getReplyCount() == null ? "0" : item.getReplyCount().toString());
		((TextView) view.findViewById(R.id.els_course_comment_content)).setText(item.getContent());
	}

	/**
	 * 评论的回复列表
	 */
	class ReplyAdapter extends BaseListViewAdapter<ElsCourseCommentReply> {
		ReplyAdapter(TbcListView listView) {
			super(listView);
		}

		@Override
		public Page<ElsCourseCommentReply> loadData(Page<ElsCourseCommentReply> page) {
			// Rows are cleared so the page sent to loadReplies holds no rows from an earlier load.
			page.setRows(null);
			try {
				return ServiceManager.getService(ElsCommentService.class).loadReplies(page, comment.getId());
			} catch (Exception e) {
				LoggerUtils.error("获取评论回复出错：接口为loadReplies", e);
				return null;
			}
		}

		@Override
		protected View getItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ElsCommentDetailActivity.this).inflate(R.layout.els_comment_listview_item, parent, false);
				// The reply-count view is hidden once, when the row is inflated; recycled rows
				// were inflated here too, so they stay hidden.
				convertView.findViewById(R.id.els_course_comment_reply_count).setVisibility(View.GONE);
			}
			bindComment(convertView, itemList.get(position));
			return convertView;
		}

		/**
		 * Left empty: this screen does no extra view update on adapter messages.
		 */
		@Override
		protected void updateMainView(Message msg) {
		}
	}
}
