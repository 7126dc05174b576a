package com.galmetra.android.defaults.els.model.dao;

import static org.junit.Assert.assertEquals;

import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseSearchKey;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.mc.base.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 我的课程筛选、搜索SQL与搜索记录
 */
@RunWith(RobolectricTestRunner.class)
public class MyCourseDaoTest {
	MyCourseDao dao = new MyCourseDao();

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
		List<ElsCourseInfo> infos = new ArrayList<ElsCourseInfo>();
		List<ElsCourseStudyRecord> records = new ArrayList<ElsCourseStudyRecord>();
		String[][] rows = { { "a", "Java基础", "编程", "u1", "50" }, { "b", "沟通", "Java", "u1", "100" },
				{ "c", "安全", "", "u1", null }, { "d", "Java进阶", "", "u2", "0" } };
		for (String[] row : rows) {
			ElsCourseInfo info = new ElsCourseInfo();
			info.setId(row[0]);
			info.setCourseTitle(row[1]);
			info.setTagName(row[2]);
			infos.add(info);
			ElsCourseStudyRecord record = new ElsCourseStudyRecord();
			record.setCourseId(row[0]);
			record.setUserId(row[3]);
			record.setStudyRate(row[4] == null ? null : Float.valueOf(row[4]));
			records.add(record);
		}
		dao.insertCourses(infos);
		dao.saveOrReplaceCourseStudyRecords(records);
	}

	private static List<String> ids(List<ElsCourse> courses) {
		List<String> ids = new ArrayList<String>();
		for (ElsCourse course : courses) {
			ids.add(course.getId());
		}
		return ids;
	}

	@Test
	public void studyingAndCompletedSplitByRateForThisUserOnly() {
		Page<ElsCourse> page = new Page<ElsCourse>();
		assertEquals(Arrays.asList("a", "c"), ids(dao.getPageMyCourses(false, page).getRows()));
		assertEquals(Arrays.asList("b"), ids(dao.getPageMyCourses(true, page).getRows()));
		assertEquals(2, dao.countUnfinishedCourses());
	}

	@Test
	public void searchMatchesTitleOrTagOfMyCoursesAndHistoryKeepsOneRowPerKey() {
		Page<ElsCourse> page = new Page<ElsCourse>();
		ElsCourseSearchDao search = new ElsCourseSearchDao();
		assertEquals(Arrays.asList("a", "b"), ids(search.getPageMyCourseByKey("Java", page).getRows()));
		assertEquals(Arrays.asList("c"), ids(search.getPageMyCourseByKey("安全", page).getRows()));
		for (String user : new String[] { "u1", "u1", "u2" }) {
			ElsCourseSearchKey key = new ElsCourseSearchKey();
			key.setUserId(user);
			key.setName("Java");
			key.setLastTime(new Date());
			search.saveCourseSearchKey(key);
		}
		assertEquals(1, search.getAllCourseSearchKey().size());
		search.deleteAllCourseSearchKey();
		assertEquals(0, search.getAllCourseSearchKey().size());
	}
}
