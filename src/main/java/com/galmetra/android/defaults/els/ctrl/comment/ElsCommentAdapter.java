/*
 * A paged list adapter that shows a course's discussion comments for the course held in the static
 * ElsDetailCtrl.course, which must be set before loading or rendering. loadData asks
 * ElsCommentService for a page of that course's comments, and getItemView renders each one. Both
 * check the course's getOpenDsc flag: when it is explicitly false, they produce an empty page and
 * an empty-state row saying the discussion is not open. Tapping a row sends the comment as JSON to
 * ElsCommentDetailActivity.
 */
package com.galmetra.android.defaults.els.ctrl.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.domain.comment.ElsCourseCommentReply;
import com.galmetra.android.defaults.els.model.service.ElsCommentService;
import com.galmetra.android.defaults.els.view.comment.ElsCommentDetailActivity;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.BaseListViewAdapter;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.util.DateUtil;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.util.JsonUtil;

import java.io.UnsupportedEncodingException;

public class ElsCommentAdapter extends BaseListViewAdapter<ElsCourseCommentReply> {
    Activity activity;

    public ElsCommentAdapter(TbcListView listView, Activity activity) {
        super(listView);

        this.activity = activity;

        // The click listener is attached in the constructor, so every adapter instance takes over
        // its list view's item clicks.
        initItemClick();
    }

    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ElsCommentDetailActivity.class);
                // Click positions run one ahead of itemList indexes here, so position 1 opens item
                // 0. getItemView, by contrast, indexes itemList with position directly.
                ElsCourseCommentReply commentReply = itemList.get(position - 1);
                String commentReplyJson = JsonUtil.toJson(commentReply);

                // The detail screen receives the whole comment serialized to JSON under the key
                // "ElsCourseCommentReply".
                intent.putExtra("ElsCourseCommentReply", commentReplyJson);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public Page<ElsCourseCommentReply> loadData(Page<ElsCourseCommentReply> page) {
        Page<ElsCourseCommentReply> resultPage=null;
        // Only an explicit false disables the discussion; a null flag is treated as open. When it
        // is disabled, a new empty Page is returned without calling the service.
        if (ElsDetailCtrl.course.getOpenDsc()!=null&&!ElsDetailCtrl.course.getOpenDsc()) {
            resultPage=new Page<ElsCourseCommentReply>();
        }else{
            // Rows already on the incoming page are cleared before it is passed to the service.
            page.setRows(null);
            try {
                ElsCommentService commentService = ServiceManager
                        .getService(ElsCommentService.class);
                resultPage = commentService
                        .loadDiscuss(page, ElsDetailCtrl.course.getId());
            } catch (Exception e) {
                // On failure resultPage stays null, and null is returned to the base adapter.
                LoggerUtils.error(e);
            }
        }

        return resultPage;
    }

    @Override
    protected void updateMainView(Message msg) {
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        LayoutInflater flater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // The same open-discussion check as loadData, so when the discussion is closed each row
        // shows the empty-state layout.
        if (ElsDetailCtrl.course.getOpenDsc()!=null&&!ElsDetailCtrl.course.getOpenDsc()) {
            view = flater.inflate(R.layout.els_comment_listview_empty, null);
            ((TextView) view.findViewById(R.id.els_course_comment_listview_empty_tv)).setText("评论区未开启");
        }else{
            view = flater.inflate(R.layout.els_comment_listview_item, null);

            ImageView authorPic = (ImageView) view.findViewById(R.id.els_course_comment_author_pic);
            TextView authorTextView = (TextView) view.findViewById(R.id.els_course_comment_author);
            TextView timeTextView = (TextView) view.findViewById(R.id.els_course_comment_time);
            TextView replyCountTextView = (TextView) view.findViewById(R.id.els_course_comment_reply_count);
            TextView contentTextView = (TextView) view.findViewById(R.id.els_course_comment_content);
            ElsCourseCommentReply commentReply = itemList.get(position);

            ImageCache.loadImg(commentReply.getCreator().getFaceUrl(),authorPic,R.drawable.user_photo_default_img);
            authorTextView.setText(commentReply.getCreator().getUserName());
            timeTextView.setText(DateUtil.formatDate(commentReply.getCreateTime(),"yyyy-MM-dd HH:mm"));
            // The default of 0 is written back into the item itself, so later reads of that
            // comment also see 0.
            if(commentReply.getReplyCount()==null){//防null处理
                commentReply.setReplyCount(0);
            }
            replyCountTextView.setText(commentReply.getReplyCount().toString());

            byte[] data = null;
            try {
                // The content is encoded with ApplicationContext.encode and then decoded by new
                // String with the platform default charset. The text comes back unchanged only
                // when the two charsets agree.
                data = commentReply.getContent().getBytes(ApplicationContext.encode);
            } catch (UnsupportedEncodingException e) {
                LoggerUtils.error(e);
            }
            contentTextView.setText(new String(data));
        }
        return view;
    }
}
