/*
 * Feeds the my-courses list from local storage, showing either in-progress or completed courses
 * according to a static flag that other code reads through getCourseStateFlag. A load of the first
 * page normally syncs with the server first through ElsSyncCtrl. updateCourseList sets a one-time
 * flag so that the next reload reads only local data.
 */
package com.galmetra.android.defaults.els.ctrl.index;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.BaseListViewAdapter;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的课程列表：下拉刷新时先与服务端同步，再按学习中/已完成读取本地课程
 */
public class MyCoursesAdapter extends BaseListViewAdapter<ElsCourse> {
	/**
	 * Values for courseStateFlag; completed selects courses whose study rate is at least 100.
	 */
	public static final int uncompleted = 0;
	public static final int completed = 1;
	/**
	 * The flag is static, so the chosen filter is shared by every instance and outlives any single
	 * adapter.
	 */
	private static int courseStateFlag = uncompleted;
	ImageLoader imageLoader;
	/** 下次加载只读本地数据 */
	private volatile boolean localOnly = false;

	public MyCoursesAdapter(TbcListView listView, ImageLoader imageLoader) {
		super(listView);
		this.imageLoader = imageLoader;
	}

	public static int getCourseStateFlag() {
		return courseStateFlag;
	}

	public void setCourseStateFlag(int flag) {
		courseStateFlag = flag;
	}

	@Override
	public Page<ElsCourse> loadData(Page<ElsCourse> page) {
		// 下拉刷新（重新加载第一页）时先同步课程记录与课程信息，失败时仍显示本地数据
		if (page.getPageNo() == 1 && !localOnly) {
			// Only page 1 triggers a sync; later pages read local rows only.
			new ElsSyncCtrl().syncCourseAndRecord();
		}
		// The flag is cleared by whichever load runs next, even a later page, so it skips at most
		// one sync.
		localOnly = false;
		return new MyCourseDao().getPageMyCourses(courseStateFlag == completed, page);
	}

	/**
	 * 切换筛选或返回本页时，只从本地重新读取（不同步）
	 */
	public void updateCourseList() {
		// The flag is set before updateData so that the reload started there sees it.
		localOnly = true;
		updateData(true);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// Rows in this list always show the study rate.
		return AllCoursesAdapter.bindCourseRow(convertView, parent, itemList.get(position), true);
	}

	@Override
	protected void updateMainView(Message msg) {
	}

	public void destroy() {
		// Only empties the loaded items; the list is not notified.
		itemList.clear();
	}
}
