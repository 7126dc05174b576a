/*
 * Checks that banner pages beyond the item count fold back onto items, both in the pager adapter
 * and in the position helper of the home apps control.
 */
package com.galmetra.android.defaults.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galmetra.android.defaults.home.ctrl.HomeAppsCtrl;
import com.galmetra.android.defaults.home.ctrl.HomeExtensionPagerAdapter;
import com.galmetra.android.defaults.home.model.domain.PopularizeInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的规则：推广图页码折叠
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Test
	public void bannerFoldsVirtualPagesOntoItems() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Gson gson = new Gson();
		List<PopularizeInfo> infos = new ArrayList<PopularizeInfo>();
		for (int i = 0; i < 3; i++) {
			// Each info is a LINK whose url is u0, u1 or u2.
			infos.add(gson.fromJson("{sourceType:'LINK',linkUrl:'u" + i + "'}", PopularizeInfo.class));
		}
		HomeExtensionPagerAdapter adapter = new HomeExtensionPagerAdapter(infos, activity);
		ViewPager pager = new ViewPager(activity);
		((View) adapter.instantiateItem(pager, 7)).performClick();
		assertEquals("u1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		HomeAppsCtrl ctrl = new HomeAppsCtrl();
		// Position 9 with 4 items gives 1, and -1 wraps to the last item, 3.
		assertEquals(1, ctrl.getRealPostion(9, 4));
		assertEquals(3, ctrl.getRealPostion(-1, 4));
	}
}
