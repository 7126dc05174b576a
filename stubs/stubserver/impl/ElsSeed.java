// Stand-in server helper for the course area: reads the "els" seed (courses, chapters, records, comments) and pages lists.
package stubserver.impl;

import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.mc.base.Page;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

class ElsSeed {
	/** 种子中的课程：课程信息加可访问的用户（为空时所有人可访问） */
	static class CourseDef extends ElsCourseInfo {
		List<String> purviewUsers;
	}

	static class Application {
		String userId, courseId, status;
	}

	static class CommentDef {
		String id, courseId, userId, content, createTime;
		List<CommentDef> replies;
	}

	static class CategoryDef {
		String id, name;
	}

	final JsonObject root = Store.seed("els").getAsJsonObject();
	final Map<String, CourseDef> courses = new LinkedHashMap<String, CourseDef>();
	final Map<String, List<ElsScoInfo>> scos;

	ElsSeed() {
		for (CourseDef c : Store.GSON.<List<CourseDef>>fromJson(root.get("courses"), new TypeToken<List<CourseDef>>() {}.getType())) {
			c.setCoverPath(url(c.getCoverPath()));
			c.setVideoUrl(url(c.getVideoUrl()));
			courses.put(c.getId(), c);
		}
		scos = Store.GSON.fromJson(root.get("scos"), new TypeToken<Map<String, List<ElsScoInfo>>>() {}.getType());
		for (Map.Entry<String, List<ElsScoInfo>> e : scos.entrySet()) {
			for (ElsScoInfo s : e.getValue()) {
				s.setCourseId(e.getKey());
				s.setVideoUrl(url(s.getVideoUrl()));
				s.setWebUrl(url(s.getWebUrl()));
				s.setLectureUrl(url(s.getLectureUrl()));
			}
		}
	}

	<T> T get(String key, TypeToken<T> type) {
		return Store.GSON.fromJson(root.get(key), type.getType());
	}

	List<ElsCourseStudyRecord> records() {
		return get("records", new TypeToken<List<ElsCourseStudyRecord>>() {});
	}

	/** 文件名换成服务器上的地址 */
	static String url(String name) {
		return name == null || name.startsWith("http") ? name : Store.fileUrl(name);
	}

	/** 同名属性的复制（JSON往返） */
	static <T> T copy(Object source, Class<T> type) {
		return Store.GSON.fromJson(Store.GSON.toJson(source), type);
	}

	/** 取第 pageNo 页 */
	static <T> Page<T> page(Page<T> page, List<T> all) {
		int size = page.getPageSize() > 0 ? page.getPageSize() : 10;
		int from = Math.min(all.size(), (Math.max(page.getPageNo(), 1) - 1) * size);
		int to = Math.min(all.size(), from + size);
		page.setRows(new ArrayList<T>(all.subList(from, to)));
		page.setHasNext(to < all.size());
		return page;
	}
}
