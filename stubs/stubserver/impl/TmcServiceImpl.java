// Stand-in for the micro-course server (TmcService): the micro courses each user may see, the ones the user chose, search by title, choosing a course and a chosen course's study page.
package stubserver.impl;

import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.model.service.TmcService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store;

public class TmcServiceImpl implements TmcService {

	private final Map<String, TimeMicroCourse> courses = new LinkedHashMap<String, TimeMicroCourse>();
	/** 用户可见的微课 */
	private final Map<String, List<String>> visible;
	/** 用户已选的微课 */
	private final Map<String, Set<String>> chosen;

	public TmcServiceImpl() {
		JsonObject seed = Store.seed("tmc").getAsJsonObject();
		String files = Store.fileUrl("");
		String pages = files.substring(0, files.length() - "files/".length()) + "page/";
		for (JsonElement e : seed.getAsJsonArray("courses")) {
			JsonObject c = e.getAsJsonObject();
			// 网页微课的学习页面在 /page/ 下，其余为视频文件
			c.addProperty("coverImgUrl", Store.fileUrl(c.get("cover").getAsString()));
			c.addProperty("detailUrl", c.has("page") ? pages + c.get("page").getAsString() : Store.fileUrl(c.get("video").getAsString()));
			TimeMicroCourse course = Store.GSON.fromJson(c, TimeMicroCourse.class);
			courses.put(course.getId(), course);
		}
		visible = Store.GSON.fromJson(seed.get("visible"), new TypeToken<Map<String, List<String>>>() {}.getType());
		chosen = Store.GSON.fromJson(seed.get("chosen"), new TypeToken<Map<String, LinkedHashSet<String>>>() {}.getType());
	}

	private List<String> visibleIds() {
		List<String> ids = visible.get(Store.userId());
		return ids == null ? Collections.<String>emptyList() : ids;
	}

	private Set<String> chosenIds() {
		Set<String> ids = chosen.get(Store.userId());
		if (ids == null) {
			ids = new LinkedHashSet<String>();
			chosen.put(Store.userId(), ids);
		}
		return ids;
	}

	/** learning 为 true：已选的；false：可选而未选的 */
	private List<TimeMicroCourse> list(boolean learning) {
		List<TimeMicroCourse> result = new ArrayList<TimeMicroCourse>();
		for (String id : visibleIds()) {
			if (chosenIds().contains(id) == learning) {
				result.add(courses.get(id));
			}
		}
		return result;
	}

	@Override
	public List<TimeMicroCourse> findOptionalMicroCourses() {
		return list(false);
	}

	@Override
	public List<TimeMicroCourse> findLearningMicroCourses() {
		return list(true);
	}

	@Override
	public List<TimeMicroCourse> searchMicroCourses(String key) {
		List<TimeMicroCourse> result = new ArrayList<TimeMicroCourse>();
		for (String id : visibleIds()) {
			if (key == null || courses.get(id).getCourseTitle().contains(key)) {
				result.add(courses.get(id));
			}
		}
		return result;
	}

	@Override
	public void selectMicroCourse(String courseId, Date startStudyTime, Date endStudyTime) {
		if (!visibleIds().contains(courseId)) {
			throw Store.refuse("您不能选择该微课");
		}
		if (startStudyTime == null || endStudyTime == null || !endStudyTime.after(startStudyTime)) {
			throw Store.refuse("学习期限不正确");
		}
		chosenIds().add(courseId);
	}

	@Override
	public TimeMicroCourse getMicroCourseInfo(String courseId) {
		if (!chosenIds().contains(courseId)) {
			throw Store.refuse("请先选课");
		}
		return courses.get(courseId);
	}
}
