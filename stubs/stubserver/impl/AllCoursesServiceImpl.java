// Stand-in for the all-courses server (AllCoursesService): paged course list by category or key word, categories, course applications.
package stubserver.impl;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseCategory;
import com.galmetra.android.defaults.els.model.enums.ElsCourseApplyStatus;
import com.galmetra.android.defaults.els.model.service.AllCoursesService;
import com.galmetra.android.defaults.mc.base.Page;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

public class AllCoursesServiceImpl implements AllCoursesService {
	private final ElsSeed seed = new ElsSeed();
	/** 用户id + 课程id -> 申请状态 */
	private final Map<String, String> applications = new HashMap<String, String>();

	public AllCoursesServiceImpl() {
		for (ElsSeed.Application a : seed.get("applications", new TypeToken<List<ElsSeed.Application>>() {})) {
			applications.put(a.userId + "/" + a.courseId, a.status);
		}
	}

	@Override
	public synchronized Page<ElsCourse> loadCourses(Page<ElsCourse> page, String categoryId, String keyWord) {
		String userId = Store.userId();
		List<ElsCourse> all = new ArrayList<ElsCourse>();
		for (ElsSeed.CourseDef c : seed.courses.values()) {
			if (categoryId != null && !categoryId.equals(c.getCategoryId())) {
				continue;
			}
			if (keyWord != null && !contains(c.getCourseTitle(), keyWord) && !contains(c.getTagName(), keyWord)) {
				continue;
			}
			ElsCourse course = ElsSeed.copy(c, ElsCourse.class);
			course.setApplyStatus(applications.get(userId + "/" + c.getId()));
			all.add(course);
		}
		return ElsSeed.page(page, all);
	}

	private static boolean contains(String text, String key) {
		return text != null && text.contains(key);
	}

	@Override
	public synchronized List<ElsCourseCategory> loadCategories() {
		Store.userId();
		List<ElsCourseCategory> list = new ArrayList<ElsCourseCategory>();
		for (ElsSeed.CategoryDef def : seed.get("categories", new TypeToken<List<ElsSeed.CategoryDef>>() {})) {
			ElsCourseCategory category = new ElsCourseCategory();
			category.setId(def.id);
			category.setName(def.name);
			list.add(category);
		}
		return list;
	}

	/**
	 * 需审批的课程进入申请中（NOT_APPLIED）；已通过的保持通过
	 */
	@Override
	public synchronized Boolean applyCourse(String courseId, String reason, Date startStudyTime, Date endStudyTime) {
		String key = Store.userId() + "/" + courseId;
		ElsSeed.CourseDef c = seed.courses.get(courseId);
		if (c == null || !Boolean.TRUE.equals(c.getNeedApproval())) {
			throw Store.refuse("course needs no approval");
		}
		if (!ElsCourseApplyStatus.PASSED.name().equals(applications.get(key))) {
			applications.put(key, ElsCourseApplyStatus.NOT_APPLIED.name());
		}
		return true;
	}
}
