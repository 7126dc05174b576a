// Stand-in for the course comment server (ElsCommentService): a course's comments newest first, a comment's replies.
package stubserver.impl;

import com.galmetra.android.defaults.els.model.domain.comment.ElsCommentCreator;
import com.galmetra.android.defaults.els.model.domain.comment.ElsCourseCommentReply;
import com.galmetra.android.defaults.els.model.service.ElsCommentService;
import com.galmetra.android.defaults.mc.base.Page;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.Store;

public class ElsCommentServiceImpl implements ElsCommentService {
	/** 评论与回复（回复的 parentId 为所回复的评论） */
	private final List<ElsCourseCommentReply> items = new ArrayList<ElsCourseCommentReply>();
	private final Map<String, ElsCommentCreator> users;

	public ElsCommentServiceImpl() {
		ElsSeed seed = new ElsSeed();
		users = seed.get("commentUsers", new TypeToken<Map<String, ElsCommentCreator>>() {});
		for (ElsSeed.CommentDef c : seed.get("comments", new TypeToken<List<ElsSeed.CommentDef>>() {})) {
			items.add(item(c, c.courseId, null));
			for (ElsSeed.CommentDef r : c.replies) {
				items.add(item(r, c.courseId, c.id));
			}
		}
	}

	private ElsCourseCommentReply item(ElsSeed.CommentDef def, String courseId, String parentId) {
		ElsCourseCommentReply item = Store.GSON.fromJson(Store.GSON.toJson(def), ElsCourseCommentReply.class);
		item.setCourseId(courseId);
		item.setParentId(parentId);
		item.setCreator(creator(def.userId));
		return item;
	}

	private ElsCommentCreator creator(String userId) {
		ElsCommentCreator creator = ElsSeed.copy(users.get(userId), ElsCommentCreator.class);
		if (creator == null) {
			creator = new ElsCommentCreator();
		}
		creator.setUserId(userId);
		return creator;
	}

	private int replyCount(String commentId) {
		int n = 0;
		for (ElsCourseCommentReply item : items) {
			if (commentId.equals(item.getParentId())) {
				n++;
			}
		}
		return n;
	}

	@Override
	public synchronized Page<ElsCourseCommentReply> loadDiscuss(Page<ElsCourseCommentReply> page, String courseId) {
		Store.userId();
		List<ElsCourseCommentReply> list = new ArrayList<ElsCourseCommentReply>();
		for (ElsCourseCommentReply item : items) {
			if (item.getParentId() == null && item.getCourseId().equals(courseId)) {
				item.setReplyCount(replyCount(item.getId()));
				list.add(item);
			}
		}
		Collections.reverse(list);
		return ElsSeed.page(page, list);
	}

	@Override
	public synchronized Page<ElsCourseCommentReply> loadReplies(Page<ElsCourseCommentReply> page, String commentId) {
		Store.userId();
		List<ElsCourseCommentReply> list = new ArrayList<ElsCourseCommentReply>();
		for (ElsCourseCommentReply item : items) {
			if (commentId.equals(item.getParentId())) {
				list.add(item);
			}
		}
		return ElsSeed.page(page, list);
	}
}
