/*
 * Home screen with an auto-sliding promotion banner and a grid of app tiles that carry number
 * badges. init builds the views, registers for the course-sync broadcast, and starts both loadHome
 * and a course sync. loadHome fetches the app list and the promotions in the background; back on
 * the main thread it builds the banner, reloads the tiles from the local database and asks for
 * reminder counts. Badge updates come from the reminder handler, the sync broadcast or onRestart.
 * Each one is first written through AppDao and then shown by refreshApps, which rereads every tile
 * from the database.
 */
package com.galmetra.android.defaults;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.android.defaults.common.ctrl.SlidingViewPager;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.view.index.ElsIndexActivity;
import com.galmetra.android.defaults.ems.view.EmsMyExamActivity;
import com.galmetra.android.defaults.home.ctrl.HomeAppsCtrl;
import com.galmetra.android.defaults.home.ctrl.HomeExtensionPagerAdapter;
import com.galmetra.android.defaults.home.ctrl.HomeMyCourseCtrl;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.model.domain.MobileApp;
import com.galmetra.android.defaults.home.model.domain.PopularizeInfo;
import com.galmetra.android.defaults.home.model.service.HomeService;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.home.util.HomeClassTitleUtil;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.me.view.MeSettingAcitvity;
import com.galmetra.android.defaults.tmc.view.TmcMainActivity;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页：推广轮播图，以及带数字提醒的应用磁贴
 */
public class IndexActivity extends BaseActivity {

	HomeAppsCtrl appsCtrl = new HomeAppsCtrl();
	AppDao appDao = new AppDao();
	SlidingViewPager slidingVP;
	LinearLayout potLayout;
	/**
	 * Indicator dots for the current banner, replaced each time initBanner runs; the page listener
	 * recolours them.
	 */
	ImageView[] dots;
	/**
	 * Rows shown by the grid; refreshApps replaces the contents in place, so the adapter and the
	 * click listener keep reading the same list.
	 */
	List<MobileApp> apps = new ArrayList<MobileApp>();
	BaseAdapter appAdapter;

	/** 我的课程同步完成后更新我的课程提醒 */
	BroadcastReceiver myCourseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMyCourseReminder();
		}
	};

	/** 服务端的数字提醒存到本地后刷新磁贴 */
	Handler remindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Long> result = (Map<String, Long>) msg.obj;
			// A null map skips the database writes but still refreshes the tiles. Each key is
			// stored as an app code with its count as text, the same form updateMyCourseReminder
			// uses.
			if (result != null) {
				for (Map.Entry<String, Long> entry : result.entrySet()) {
					AppDao.updateAppReminder(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			refreshApps();
		}
	};

	@Override
	public void init() {
		setContentView(R.layout.home_index);
		slidingVP = (SlidingViewPager) findViewById(R.id.home_extension_vp);
		potLayout = (LinearLayout) findViewById(R.id.home_extension_pots);
		GridView appGrid = (GridView) findViewById(R.id.home_app_gv);
		appAdapter = new AppAdapter();
		appGrid.setAdapter(appAdapter);
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes apps directly, which matches the grid because the adapter
				// reads the same list.
				openApp(apps.get(position));
			}
		});
		IntentFilter filter = new IntentFilter("load_my_course_success");
		// On API 33 and later the receiver is flagged not exported, so only broadcasts sent from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(myCourseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myCourseReceiver, filter);
		}
		// The receiver is registered before the course sync starts, so a completion broadcast
		// cannot arrive before there is a receiver for it.
		loadHome();
		new HomeMyCourseCtrl().syncCourseInfoAndRecord();
	}

	/**
	 * 从服务端取应用列表（保存到本地）和推广内容；取不到时用本地保存的应用
	 */
	private void loadHome() {
		new AsyncTask<Void, Void, List<PopularizeInfo>>() {
			@Override
			protected List<PopularizeInfo> doInBackground(Void... params) {
				HomeService homeService = ServiceManager.getService(HomeService.class);
				try {
					// The fetched list goes to saveMobileAppList, and then the static
					// HomeAppsCtrl.localMobileAppList is saved, so the second call depends on the
					// first. If either call fails, the tiles later come from whatever the database
					// already holds.
					appsCtrl.saveMobileAppList(homeService.loadMobileApps());
					appDao.saveMobileApps(HomeAppsCtrl.localMobileAppList);
				} catch (Exception e) {
					LoggerUtils.error("加载应用列表失败，接口为：loadMobileApps", e);
				}
				// Promotions are fetched in their own try, so an app-list failure does not block
				// them. A failure returns null, which initBanner turns into the default image.
				try {
					return homeService.loadPopularizeInfos();
				} catch (Exception e) {
					LoggerUtils.error("加载推广内容失败，接口为：loadPopularizeInfos", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<PopularizeInfo> popularizeInfos) {
				// The banner and tiles are built before reminders are requested, so the handler's
				// refresh runs against a grid that is already set up.
				initBanner(popularizeInfos);
				refreshApps();
				appsCtrl.getAppRemind(remindHandler);
			}
		}.execute();
	}

	/**
	 * 推广轮播图；没有推广内容时显示一张本地默认图
	 */
	private void initBanner(List<PopularizeInfo> popularizeInfos) {
		// A single empty PopularizeInfo stands in for the default image, so size becomes 1 and
		// sliding is never started.
		if (popularizeInfos == null || popularizeInfos.isEmpty()) {
			popularizeInfos = new ArrayList<PopularizeInfo>();
			popularizeInfos.add(new PopularizeInfo());
		}
		final int size = popularizeInfos.size();
		slidingVP.setAdapter(new HomeExtensionPagerAdapter(popularizeInfos, this));
		potLayout.removeAllViews();
		// Old dots are removed before a new set is created for this size.
		dots = appsCtrl.initSlidingPots(slidingVP, potLayout, size, this);
		slidingVP.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The pager position is mapped back to a banner index using size; the matching dot
				// gets the selected drawable and every other dot gets the normal one.
				int current = appsCtrl.getRealPostion(position, size);
				for (int i = 0; i < dots.length; i++) {
					dots[i].setBackgroundResource(i == current ? R.drawable.home_app_gv_pot_selected : R.drawable.home_app_gv_pot_normal);
				}
			}
		});
		// The start index is size*1000, for example 3000 for three banners, which is a whole
		// number of cycles from page 0.
		if (size > 1) {
			// 从中间开始，两个方向都可以滑动
			slidingVP.setCurrentItem(size * 1000, false);
			slidingVP.startSliding();
		}
	}

	void refreshApps() {
		apps.clear();
		// Tiles are reread from the database on the main thread each time, so every badge shows
		// the value last stored.
		apps.addAll(appDao.getMobileApps());
		appAdapter.notifyDataSetChanged();
	}

	void updateMyCourseReminder() {
		// The course badge is the local count of unfinished courses, stored under the up_my_course
		// code before the grid is redrawn.
		AppDao.updateAppReminder(AppCode.up_my_course.name(), String.valueOf(new MyCourseDao().countUnfinishedCourses()));
		refreshApps();
	}

	private void openApp(MobileApp app) {
		Class<?> target;
		// AppCode.valueOf needs the stored code to match an enum constant name exactly; any
		// constant other than the three listed opens the settings screen.
		switch (AppCode.valueOf(app.getAppCode())) {
		case up_my_course:
			target = ElsIndexActivity.class;
			break;
		case tmc_micro_course:
			target = TmcMainActivity.class;
			break;
		case ems_my_exam:
			target = EmsMyExamActivity.class;
			break;
		default:
			target = MeSettingAcitvity.class;
			break;
		}
		Intent intent = new Intent(this, target);
		// The tile's name goes to the opened screen as its title extra.
		intent.putExtra(HomeClassTitleUtil.TITLE, app.getAppName());
		startActivity(intent);
	}

	/**
	 * String comparison lets any unknown or null code fall back to the settings icon instead of
	 * throwing.
	 */
	private int getAppIcon(String appCode) {
		if (AppCode.up_my_course.name().equals(appCode)) {
			return R.drawable.home_app_icon_course;
		} else if (AppCode.tmc_micro_course.name().equals(appCode)) {
			return R.drawable.home_app_icon_micro;
		} else if (AppCode.ems_my_exam.name().equals(appCode)) {
			return R.drawable.home_app_icon_exam;
		}
		return R.drawable.home_app_icon_setting;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the user returns from another screen, both badge sources are refreshed: the local
		// course count and the counts from the server request.
		updateMyCourseReminder();
		appsCtrl.getAppRemind(remindHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is set only by initBanner after the background load, so until then there is
		// nothing to slide.
		if (slidingVP.getAdapter() != null) {
			slidingVP.startSliding();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending slide posts are removed while the screen is not visible.
		slidingVP.stopSliding();
	}

	@Override
	public void onBackPressed() {
		Utils.showQuitDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		slidingVP.stopSliding();
		unregisterReceiver(myCourseReceiver);
		// Pending reminder messages are dropped, so handleMessage cannot run after the activity is
		// destroyed.
		remindHandler.removeCallbacksAndMessages(null);
	}

	class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the icon, name, badge text and badge visibility are all
			// set on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.home_app_item, parent, false);
			}
			MobileApp app = apps.get(position);
			((ImageView) convertView.findViewById(R.id.home_app_item_icon)).setImageResource(getAppIcon(app.getAppCode()));
			((TextView) convertView.findViewById(R.id.home_app_item_name)).setText(app.getAppName());
			TextView badge = (TextView) convertView.findViewById(R.id.home_app_item_badge);
			// Only a count above zero shows the badge; zero or less hides it.
			int count = AppDao.toCount(app.getReminderCount());
			badge.setText(String.valueOf(count));
			badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
