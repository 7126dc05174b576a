/*
 * Checks course rules directly on the DAOs and ElsUtils, with no UI involved. The first test seeds
 * four courses with study records for two users. It then checks the studying list, the unfinished
 * count, keyword search over titles and tags limited to the logged-in user, and that search keys
 * are deduplicated. The second test checks how chapter names are numbered.
 */
package com.galmetra.android.defaults.els;

import static org.junit.Assert.assertEquals;

import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.model.dao.ElsCourseSearchDao;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseSearchKey;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.mc.base.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * 没有进度的我的课程算学习中、搜索我的课程的标题或标签（都只含本用户）、搜索记录、章节序号
 */
@RunWith(RobolectricTestRunner.class)
public class ElsRulesTest {

	/**
	 * Joins the course ids of a page with commas, in row order.
	 */
	private static String ids(Page<ElsCourse> page) {
		return page.getRows().stream().map(ElsCourse::getId).collect(Collectors.joining(","));
	}

	@Test
	public void myCoursesWithoutRateAreStudyingAndSearchFindsTagsOfThisUserOnly() {
		ServerTestSupport.loginAs("student1");
		MyCourseDao dao = new MyCourseDao();
		// Columns are course id, title, tag, owning user id and study rate; a null rate means no
		// progress at all. The expected results assume that student1's user id is u1.
		String[][] rows = { { "a", "Java基础", "编程", "u1", "50" }, { "b", "沟通", "Java", "u1", "100" },
				{ "c", "安全", "", "u1", null }, { "d", "Java进阶", "", "u2", "0" } };
		for (String[] row : rows) {
			ElsCourseInfo info = new ElsCourseInfo();
			info.setId(row[0]);
			info.setCourseTitle(row[1]);
			info.setTagName(row[2]);
			dao.insertCourses(Arrays.asList(info));
			ElsCourseStudyRecord record = new ElsCourseStudyRecord();
			record.setCourseId(row[0]);
			record.setUserId(row[3]);
			// A null rate is stored as null, not as 0, which is the "no progress" case under test.
			record.setStudyRate(row[4] == null ? null : Float.valueOf(row[4]));
			dao.saveOrReplaceCourseStudyRecord(record);
		}
		// a (rate 50) and c (no rate) count as studying. b is at 100, so it is finished, and d
		// belongs to u2.
		assertEquals("a,c", ids(dao.getPageMyCourses(false, new Page<ElsCourse>())));
		assertEquals(2, dao.countUnfinishedCourses());
		ElsCourseSearchDao search = new ElsCourseSearchDao();
		// a matches by its title and b by its tag. d also has Java in its title but belongs to u2,
		// so it is left out.
		assertEquals("a,b", ids(search.getPageMyCourseByKey("Java", new Page<ElsCourse>())));
		// 每个用户每个关键字一条搜索记录
		for (String user : new String[] { "u1", "u1", "u2" }) {
			ElsCourseSearchKey key = new ElsCourseSearchKey();
			key.setUserId(user);
			key.setName("Java");
			search.saveCourseSearchKey(key);
		}
		// Three saves (u1 twice, u2 once) leave a single record. The u1 duplicate collapses, and
		// u2's record is not in the list.
		assertEquals(1, search.getAllCourseSearchKey().size());
	}

	@Test
	public void scoNamesAreNumberedOnce() {
		// A name that already starts with its number is kept as it is; a blank name becomes just
		// the number label.
		assertEquals("第2节 导论", ElsUtils.formatScoName("第2节 导论", 2));
		assertEquals("第3节", ElsUtils.formatScoName(" ", 3));
	}
}
