package com.galmetra.android.defaults.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galmetra.android.defaults.home.ctrl.HomeAppsCtrl;
import com.galmetra.android.defaults.home.ctrl.HomeExtensionPagerAdapter;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.model.domain.MobileApp;
import com.galmetra.android.defaults.home.model.domain.PopularizeInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页的规则：应用过滤、推广图页码折叠
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Test
	public void filterKeepsAppsWithClientScreens() {
		List<MobileApp> apps = new ArrayList<MobileApp>();
		for (String code : new String[] { "qa_wenda", "app_setting", "unknown", "up_my_course", "qsm_user", "ems_my_exam" }) {
			apps.add(new Gson().fromJson("{appCode:'" + code + "'}", MobileApp.class));
		}
		new HomeAppsCtrl().saveMobileAppList(apps);
		List<String> kept = new ArrayList<String>();
		for (MobileApp app : HomeAppsCtrl.localMobileAppList) {
			kept.add(app.getAppCode());
		}
		assertEquals(Arrays.asList("app_setting", "up_my_course", "ems_my_exam"), kept);
		assertEquals(0, new AppDao().getFilterMobileApps(null).size());
	}

	@Test
	public void bannerFoldsVirtualPagesOntoItems() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Gson gson = new Gson();
		List<PopularizeInfo> infos = new ArrayList<PopularizeInfo>();
		for (int i = 0; i < 3; i++) {
			infos.add(gson.fromJson("{sourceType:'LINK',linkUrl:'u" + i + "'}", PopularizeInfo.class));
		}
		HomeExtensionPagerAdapter adapter = new HomeExtensionPagerAdapter(infos, activity);
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		ViewPager pager = new ViewPager(activity);
		((View) adapter.instantiateItem(pager, 7)).performClick();
		assertEquals("u1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		((View) adapter.instantiateItem(pager, 3000)).performClick();
		assertEquals("u0", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		assertEquals(1, new HomeExtensionPagerAdapter(infos.subList(0, 1), activity).getCount());
		HomeAppsCtrl ctrl = new HomeAppsCtrl();
		assertEquals(1, ctrl.getRealPostion(9, 4));
		assertEquals(3, ctrl.getRealPostion(-1, 4));
	}
}
