package com.galmetra.android.defaults.els.view.detail;

import static com.galmetra.android.defaults.els.ElsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.enums.ElsCourseApplyStatus;
import com.galmetra.android.defaults.els.model.service.AllCoursesService;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.paas.sdk.core.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * 选课按钮的状态与申请
 */
@RunWith(RobolectricTestRunner.class)
public class ElsDetailRulesTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	private static ElsCourse course(String id) {
		Page<ElsCourse> page = new Page<ElsCourse>();
		page.setPageSize(20);
		for (ElsCourse c : ServiceManager.getService(AllCoursesService.class).loadCourses(page, null, null).getRows()) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static TextView button(String applyStatus, boolean chosen) {
		ElsDetailCtrl.course = course("c2");
		ElsDetailCtrl.course.setApplyStatus(applyStatus);
		ElsDetailCtrl.course.setChooseCourse(chosen);
		return (TextView) Robolectric.buildActivity(ElsDetailScoActivity.class).setup().get().findViewById(R.id.choose_remove_btn);
	}

	@Test
	public void buttonFollowsApplyStatusAndApplyingMakesItPending() throws Exception {
		assertEquals("移除", button(null, true).getText().toString());
		TextView rejected = button(ElsCourseApplyStatus.BE_REJECTED.name(), false);
		assertEquals("未通过", rejected.getText().toString());
		assertFalse(rejected.isEnabled());
		final TextView apply = button(null, false);
		assertEquals("申请", apply.getText().toString());
		apply.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "申请中".equals(apply.getText().toString());
			}
		});
		// 再次打开时服务端给出申请中状态
		ElsDetailCtrl.course = course("c2");
		TextView pending = (TextView) Robolectric.buildActivity(ElsDetailScoActivity.class).setup().get().findViewById(R.id.choose_remove_btn);
		assertEquals("申请中", pending.getText().toString());
		assertFalse(pending.isEnabled());
	}
}
