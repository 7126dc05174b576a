/*
 * Supplies search results to a paged list. For my courses it searches locally through
 * ElsCourseSearchDao by keyword; otherwise it calls the catalogue's AllCoursesService.loadCourses
 * with the keyword and no category. Rows are drawn with AllCoursesAdapter.bindCourseRow, and the
 * study rate is shown only for my courses.
 */
package com.galmetra.android.defaults.els.ctrl.index;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galmetra.android.defaults.els.model.dao.ElsCourseSearchDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.service.AllCoursesService;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.BaseListViewAdapter;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

/**
 * 课程搜索结果：我的课程在本地按标题或标签搜索，全部课程由服务端搜索
 */
public class CourseSearchAdapter extends BaseListViewAdapter<ElsCourse> {
	String keyWord;
	boolean isMyCourse;

	public CourseSearchAdapter(TbcListView listView, String keyWord, boolean isMyCourse) {
		super(listView);
		this.keyWord = keyWord;
		this.isMyCourse = isMyCourse;
	}

	@Override
	public Page<ElsCourse> loadData(Page<ElsCourse> page) {
		page.setRows(null);
		try {
			if (isMyCourse) {
				page = new ElsCourseSearchDao().getPageMyCourseByKey(keyWord, page);
				// hasNext is set here from the row count: a full page, such as 10 rows when the
				// page size is 10, means more may follow, and fewer rows end the paging.
				page.setHasNext(page.getRows() != null && page.getRows().size() >= page.getPageSize());
				return page;
			}
			return ServiceManager.getService(AllCoursesService.class).loadCourses(page, null, keyWord);
		} catch (Exception e) {
			LoggerUtils.error("搜索课程出错", e);
			// Local and remote failures are both logged and return null.
			return null;
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		return AllCoursesAdapter.bindCourseRow(convertView, parent, itemList.get(position), isMyCourse);
	}

	@Override
	protected void updateMainView(Message msg) {
	}
}
