package com.galmetra.android.defaults.els.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElsUtilsTest {

	@Test
	public void scoNamesAreNumberedOnce() {
		assertEquals("第1节 导论", ElsUtils.formatScoName("导论", 1));
		assertEquals("第2节 导论", ElsUtils.formatScoName("第2节 导论", 2));
		assertEquals("第3节", ElsUtils.formatScoName(" ", 3));
	}

	@Test
	public void videoCourseMakesOneScoOthersComeFromServer() {
		ServerTestSupport.loginAs("student1");
		ElsCourse video = new ElsCourse();
		video.setId("c2");
		video.setCourseTitle("高效沟通技巧");
		video.setVideoUrl("http://127.0.0.1:8686/files/video2.mp4");
		assertTrue(ElsUtils.isNeedMakeSco(video));
		List<ElsScoInfo> one = new ElsSyncCtrl().getFinalScoList(video);
		assertEquals(1, one.size());
		assertEquals("c2", one.get(0).getScoId());
		assertEquals("第1节 高效沟通技巧", one.get(0).getScoName());

		ElsCourse chapters = new ElsCourse();
		chapters.setId("c1");
		assertFalse(ElsUtils.isNeedMakeSco(chapters));
		assertEquals("第3节 在线练习", new ElsSyncCtrl().getFinalScoList(chapters).get(2).getScoName());
	}
}
