/*
 * Shows the user's courses in one list that switches between uncompleted and completed courses
 * through a RadioGroup. A tapped course opens through ElsUtils.openCourseDetailActivity. The
 * adapter is created with the uncompleted flag and loaded once in init. Switching state sets a new
 * flag and empty view, then refreshes the list unless a load is running. On each restart the home
 * reminder count is recomputed from MyCourseDao and the list is refreshed; onDestroy releases the
 * adapter and the image loader's memory cache.
 */
package com.galmetra.android.defaults.els.view.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.index.MyCoursesAdapter;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.home.util.HomeClassTitleUtil;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.util.AbsListViewBaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MyCoursesActivity extends AbsListViewBaseActivity {
    ElsSyncCtrl onlineCtrl;
    MyCoursesAdapter adapter;
    /**
     * A static flag, shared across instances and readable from other classes. It is set to true
     * each time init runs.
     */
    public static boolean firstTimeEnter = false;
    private Context mContext = this;
    private String mPageName = getClass().getName();

    @Override
    public void init() {
        // 载入基本布局
        setContentView(R.layout.els_my_courses_index);
        HomeClassTitleUtil.useIdShowTitle(this, R.id.activity_title);
        initData();
        initComponent();
    }

    private void initData() {
        onlineCtrl = new ElsSyncCtrl();
        firstTimeEnter = true;
    }

    // 初始化
    private void initComponent() {
        initMenuBtn();
        initStateGroup();
        // 已拉取的课程列表数据适配
        initCourseList();
    }

    private void initMenuBtn() {
        initFinishBtn(R.id.my_courses_index_menu_btn);
    }

    private void initStateGroup() {
        RadioGroup stateGroup = (RadioGroup) findViewById(R.id.els_my_course_state_group);
        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LayoutInflater inflater = LayoutInflater.from(MyCoursesActivity.this);
                // 我的课程整个视图的空的视图
                View emptyView = inflater.inflate(R.layout.my_course_uncompleted_list_empty, null);
                // 如果是我的课程选中状态
                if (checkedId == R.id.els_my_course_studying) {
                    emptyView = inflater.inflate(R.layout.my_course_uncompleted_list_empty, null);
                    // The flag chosen here decides which courses updateCourseList shows. An id
                    // that matches neither button keeps the previous flag and gets the uncompleted
                    // empty view.
                    adapter.setCourseStateFlag(MyCoursesAdapter.uncompleted);
                }// 如果是已完成课程选中状态
                else if (checkedId == R.id.els_my_course_completed) {
                    emptyView = inflater.inflate(R.layout.my_course_completed_list_empty, null);
                    adapter.setCourseStateFlag(MyCoursesAdapter.completed);
                }
                listView.setEmptyView(emptyView);
                // While a load is running the refresh is skipped, but the new flag and empty view
                // are already in place.
                if (!TbcListView.State.LOADING.equals(adapter.listView.currentState)) {// 如果不是在加载状态，则更新所有课程
                    adapter.updateCourseList();
                }

            }
        });
    }

    // 数据的适配
    private void initCourseList() {
        // 初始化
        listView = (TbcListView) findViewById(R.id.my_courses_list);
        // 已拉取的课程列表数据适配
        adapter = new MyCoursesAdapter(listView, imageLoader);
        // Set before setAdapter and the first load, so the list starts on uncompleted courses.
        adapter.setCourseStateFlag(MyCoursesAdapter.uncompleted);
        listView.setAdapter(adapter);
        // 获取最新课程列表
        adapter.updateData(true);
        // 列表点击响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 点击时触发
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ElsCourse course = (ElsCourse) parent.getItemAtPosition(position);
                // The tap handler does no restriction or support checks itself;
                // ElsUtils.openCourseDetailActivity does all of the opening.
                ElsUtils.openCourseDetailActivity(course, MyCoursesActivity.this);
            }
        });
    }

    /**
     * 更新首页提醒
     */
    private void updateReminder() {
        // Stores the count as a string under the my-course app code; for example, 3 unfinished
        // courses become "3".
        int newUnfinishedCoursesCount = new MyCourseDao().countUnfinishedCourses();
        AppDao.updateAppReminder(AppCode.up_my_course.toString(),
                String.valueOf(newUnfinishedCoursesCount));
    }

    @Override
    public void onResume() {
        super.onResume();
        // applyScrollListener is inherited and is applied again on every resume, before analytics
        // starts timing the page.
        applyScrollListener();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onRestart() {
        // onRestart runs when the stopped screen comes back into view, so the reminder count and
        // the list catch up with changes made while it was hidden.
        super.onRestart();
        updateReminder();
        adapter.updateCourseList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroy();
        imageLoader.clearMemoryCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
}
