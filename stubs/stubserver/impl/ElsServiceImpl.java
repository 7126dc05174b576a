// Stand-in for the course server (ElsService): chapters, course info, purview, choosing and removing courses, study-record and course syncs.
package stubserver.impl;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsPopularizeResource;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.domain.ElsSyncDetail;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.uc.model.domain.AppClientInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store;

public class ElsServiceImpl implements ElsService {
	private final ElsSeed seed = new ElsSeed();
	/** 用户id -> (课程id -> 学习记录) */
	private final Map<String, Map<String, ElsCourseStudyRecord>> records = new LinkedHashMap<String, Map<String, ElsCourseStudyRecord>>();

	public ElsServiceImpl() {
		for (ElsCourseStudyRecord r : seed.records()) {
			userRecords(r.getUserId()).put(r.getCourseId(), r);
		}
	}

	private Map<String, ElsCourseStudyRecord> userRecords(String userId) {
		Map<String, ElsCourseStudyRecord> map = records.get(userId);
		if (map == null) {
			map = new LinkedHashMap<String, ElsCourseStudyRecord>();
			records.put(userId, map);
		}
		return map;
	}

	private ElsSeed.CourseDef course(String courseId) {
		ElsSeed.CourseDef c = seed.courses.get(courseId);
		if (c == null) {
			throw Store.refuse("course not found");
		}
		return c;
	}

	@Override
	public synchronized List<ElsScoInfo> getCourseScoList(String courseId) {
		course(courseId);
		List<ElsScoInfo> list = seed.scos.get(courseId);
		return list == null ? new ArrayList<ElsScoInfo>() : list;
	}

	@Override
	public synchronized ElsCourseInfo getCourseById(String courseId) {
		return ElsSeed.copy(course(courseId), ElsCourseInfo.class);
	}

	@Override
	public synchronized ElsCourseStudyRecord selectCourse(String courseId, Date currentTime, Date maxInvalidDate) {
		String userId = Store.userId();
		ElsSeed.CourseDef c = course(courseId);
		if (!hasPurview(courseId)) {
			throw Store.refuse("no purview");
		}
		if (Boolean.TRUE.equals(c.getNeedApproval())) {
			throw Store.refuse("course needs approval");
		}
		ElsCourseStudyRecord r = userRecords(userId).get(courseId);
		if (r == null) {
			r = new ElsCourseStudyRecord();
			r.setUserId(userId);
			r.setCourseId(courseId);
			String steps = c.getAllSteps() == null ? "" : c.getAllSteps();
			r.setCurrentStep(steps.length() == 0 ? ElsStep.COURSE_COURSE_STUDY.name() : steps.split(",")[0]);
			r.setStudyRate(0f);
			r.setStudyTime(0L);
			r.setMinStudyTime(0f);
			r.setLastModifyTime(currentTime);
			r.setEndStudyTime(maxInvalidDate);
			userRecords(userId).put(courseId, r);
		}
		return r;
	}

	@Override
	public synchronized Boolean removeSelectedCourse(String courseId) {
		return userRecords(Store.userId()).remove(courseId) != null;
	}

	@Override
	public Boolean compleCourse(String courseId) {
		throw Store.refuse("not supported");
	}

	@Override
	public List<ElsCourseStudyRecord> sync(List<ElsCourseStudyRecord> logsToSync) {
		throw Store.refuse("not supported");
	}

	@Override
	public ElsCourseStudyRecord singleSync(ElsCourseStudyRecord logToSync) {
		throw Store.refuse("not supported");
	}

	/**
	 * 每门课保留学得更多的记录（学习时长，其次步骤、进度）；服务端没有的课程（已移除）不接收
	 */
	@Override
	public synchronized List<ElsCourseStudyRecord> syncV2(List<ElsCourseStudyRecord> logsToSync, AppClientInfo clientInfo) {
		String userId = Store.userId();
		if (logsToSync != null) {
			for (ElsCourseStudyRecord client : logsToSync) {
				merge(userId, client);
			}
		}
		return new ArrayList<ElsCourseStudyRecord>(userRecords(userId).values());
	}

	private ElsCourseStudyRecord merge(String userId, ElsCourseStudyRecord client) {
		ElsCourseStudyRecord server = userRecords(userId).get(client.getCourseId());
		if (server != null && compare(client, server) > 0) {
			client.setUserId(userId);
			userRecords(userId).put(client.getCourseId(), client);
			return client;
		}
		return server;
	}

	private static int compare(ElsCourseStudyRecord a, ElsCourseStudyRecord b) {
		int c = Long.compare(value(a.getStudyTime()), value(b.getStudyTime()));
		if (c == 0) {
			c = Integer.compare(step(a.getCurrentStep()), step(b.getCurrentStep()));
		}
		if (c == 0) {
			c = Float.compare(a.getStudyRate() == null ? 0 : a.getStudyRate(), b.getStudyRate() == null ? 0 : b.getStudyRate());
		}
		return c;
	}

	private static long value(Long l) {
		return l == null ? 0 : l;
	}

	private static int step(String step) {
		try {
			return ElsStep.valueOf(step).ordinal();
		} catch (Exception e) {
			return -1;
		}
	}

	/** 已完成课程所占百分比 */
	@Override
	public synchronized Float getCourseRate() {
		Map<String, ElsCourseStudyRecord> mine = userRecords(Store.userId());
		if (mine.isEmpty()) {
			return 0f;
		}
		int done = 0;
		for (ElsCourseStudyRecord r : mine.values()) {
			if (r.getStudyRate() != null && r.getStudyRate() >= 100) {
				done++;
			}
		}
		return done * 100f / mine.size();
	}

	@Override
	public synchronized ElsCourseStudyRecord singleSyncV2(ElsCourseStudyRecord logToSync, AppClientInfo clientInfo) {
		String userId = Store.userId();
		return logToSync == null ? null : merge(userId, logToSync);
	}

	@Override
	public List<ElsPopularizeResource> loadPopularizeCourse() {
		throw Store.refuse("not supported");
	}

	@Override
	public synchronized Boolean hasPurview(String courseid) {
		List<String> users = course(courseid).purviewUsers;
		return users == null || users.contains(Store.userId());
	}

	@Override
	public synchronized ElsCourse getCourseInfoById(String courseId) {
		ElsCourse course = ElsSeed.copy(course(courseId), ElsCourse.class);
		ElsCourseStudyRecord r = userRecords(Store.userId()).get(courseId);
		if (r != null) {
			course.setCourseId(courseId);
			course.setUserId(r.getUserId());
			course.setCurrentStep(r.getCurrentStep());
			course.setStudyRate(r.getStudyRate());
			course.setStudyTime(r.getStudyTime());
			course.setEndStudyTime(r.getEndStudyTime());
		}
		return course;
	}

	/**
	 * 本地课程与用户已选课程对比：新增未在本地的、更新本地已有的、删除未选的
	 */
	@Override
	public synchronized ElsSyncDetail<ElsCourseInfo> syncCourse(List<ElsCourseInfo> logsToSync) {
		Set<String> chosen = userRecords(Store.userId()).keySet();
		Set<String> local = new HashSet<String>();
		ElsSyncDetail<ElsCourseInfo> detail = new ElsSyncDetail<ElsCourseInfo>();
		detail.setAddList(new ArrayList<ElsCourseInfo>());
		detail.setUpdateList(new ArrayList<ElsCourseInfo>());
		detail.setDeleteList(new ArrayList<ElsCourseInfo>());
		if (logsToSync != null) {
			for (ElsCourseInfo info : logsToSync) {
				local.add(info.getId());
				if (chosen.contains(info.getId()) && seed.courses.containsKey(info.getId())) {
					detail.getUpdateList().add(getCourseById(info.getId()));
				} else {
					detail.getDeleteList().add(info);
				}
			}
		}
		for (String courseId : chosen) {
			if (!local.contains(courseId) && seed.courses.containsKey(courseId)) {
				detail.getAddList().add(getCourseById(courseId));
			}
		}
		return detail;
	}

	@Override
	public synchronized List<ElsSco> getElsScoList(String courseId) {
		List<ElsSco> list = new ArrayList<ElsSco>();
		for (ElsScoInfo info : getCourseScoList(courseId)) {
			list.add(ElsSeed.copy(info, ElsSco.class));
		}
		return list;
	}

	@Override
	public synchronized Map<String, ElsCourseInfo> getCourseInfoByCourseIds(List<String> courseList) {
		Map<String, ElsCourseInfo> map = new LinkedHashMap<String, ElsCourseInfo>();
		for (String id : courseList) {
			if (seed.courses.containsKey(id)) {
				map.put(id, getCourseById(id));
			}
		}
		return map;
	}
}
