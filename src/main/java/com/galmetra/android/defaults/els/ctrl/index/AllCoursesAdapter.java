/*
 * Pages the full course catalogue from AllCoursesService, optionally limited to one category, and
 * renders each course as a row. The list base class calls loadData with a page object; the rows
 * are fetched from the server, and any failure is logged and returned as null. bindCourseRow is
 * static and is shared with the search and my-courses adapters, which decide whether the study
 * rate is shown.
 */
package com.galmetra.android.defaults.els.ctrl.index;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.service.AllCoursesService;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.BaseListViewAdapter;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全部课程列表（分页从服务端获取，可限定分类）
 */
public class AllCoursesAdapter extends BaseListViewAdapter<ElsCourse> {
	ImageLoader imageLoader;
	/** 分类id，为空时为全部课程 */
	String categoryId;

	public AllCoursesAdapter(TbcListView listView, ImageLoader imageLoader) {
		this(listView, imageLoader, null);
	}

	public AllCoursesAdapter(TbcListView listView, ImageLoader imageLoader, String categoryId) {
		super(listView);
		this.imageLoader = imageLoader;
		this.categoryId = categoryId;
	}

	@Override
	public Page<ElsCourse> loadData(Page<ElsCourse> page) {
		page.setRows(null);
		try {
			// The third argument is the search keyword, left null here; CourseSearchAdapter uses
			// the same call with a null category and its keyword in that place.
			return ServiceManager.getService(AllCoursesService.class).loadCourses(page, categoryId, null);
		} catch (Exception e) {
			LoggerUtils.error("获取全部课程出错：接口为loadCourses", e);
			// Returns null instead of throwing; BaseListViewAdapter decides how the list reacts.
			return null;
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		return bindCourseRow(convertView, parent, itemList.get(position), false);
	}

	/**
	 * 课程行：封面、名称、讲师与学时，我的课程另显示学习进度
	 */
	public static View bindCourseRow(View convertView, ViewGroup parent, ElsCourse course, boolean showRate) {
		// A recycled view is reused only if it contains the cover view, so a row inflated from
		// another layout is replaced by a newly inflated course row.
		if (convertView == null || convertView.findViewById(R.id.els_course_item_cover) == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.els_course_list_item, parent, false);
		}
		ImageCache.loadImg(course.getCoverPath(), (ImageView) convertView.findViewById(R.id.els_course_item_cover),
				R.drawable.els_cover_default_img);
		((TextView) convertView.findViewById(R.id.els_course_item_title)).setText(course.getCourseTitle());
		// A null teacher appears as an empty name inside the formatted teacher text.
		String teacher = course.getTeacher() == null ? "" : course.getTeacher();
		((TextView) convertView.findViewById(R.id.els_course_item_teacher)).setText(
				parent.getResources().getString(R.string.els_course_teacher, teacher));
		TextView rate = (TextView) convertView.findViewById(R.id.els_course_item_rate);
		if (showRate) {
			// A null rate counts as 0, and the float is rounded to a whole number for display, so
			// 66.6 shows as 67.
			float value = course.getStudyRate() == null ? 0 : course.getStudyRate();
			rate.setText(parent.getResources().getString(R.string.els_course_item_rate, Math.round(value)));
			rate.setVisibility(View.VISIBLE);
		} else {
			// The rate is hidden explicitly because a recycled row may still have it visible.
			rate.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	protected void updateMainView(Message msg) {
	}

	/**
	 * Only empties the loaded items; the list is not notified.
	 */
	public void destroy() {
		itemList.clear();
	}
}
