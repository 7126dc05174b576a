/*
 * Lists all courses in a paged list, links to a category screen, and opens a course's detail
 * screen when a row is tapped. init sets the layout and then wires the finish button, the category
 * button and the list. The list's click handler fills the tapped ElsCourse from
 * ElsUtils.initElsCourseInfo and stores it in the static ElsDetailCtrl.course before starting
 * ElsDetailActivity, so the detail screen reads its course from that shared field. onDestroy
 * releases the adapter and clears the image loader's memory cache.
 */
package com.galmetra.android.defaults.els.view.index;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.index.AllCoursesAdapter;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.els.view.category.ElsCategoryPreActivity;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.util.AbsListViewBaseActivity;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AllCoursesActivity extends AbsListViewBaseActivity {
    /**
     * Created in initList and released in onDestroy. onDestroy calls destroy on it with no null
     * check, so it relies on init having run first.
     */
    AllCoursesAdapter coursesAdapter;
    private Context mContext = this;
    /**
     * Fully qualified class name, used as the page name in the MobclickAgent start and end calls
     * in onResume and onPause.
     */
    private String mPageName = getClass().getName();

    @Override
    public void init() {
        // 载入布局
        setContentView(R.layout.all_courses_index);
        // The layout must be set before initComponent, because each init step looks up its views
        // by id.
        initComponent();
    }

    // 初始化
    private void initComponent() {
        initMenuBtn();
        initCategoryBtn();
        initList();
    }

    private void initCategoryBtn() {
        TbcTextView categoryBtn = (TbcTextView) findViewById(R.id.all_courses_category_btn);
        categoryBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AllCoursesActivity.this, ElsCategoryPreActivity.class);
                // Passes a boolean extra named showProgressBar to the category screen, which
                // decides what to do with it.
                intent.putExtra("showProgressBar", true);
                startActivity(intent);
            }
        });
    }

    private void initMenuBtn() {
        initFinishBtn(R.id.all_courses_index_menu_btn);
    }

    private void initList() {
        // 初始化
        listView = (TbcListView) findViewById(R.id.all_courses_list);
        // 列表数据适配
        coursesAdapter = new AllCoursesAdapter(listView, imageLoader);
        listView.setAdapter(coursesAdapter);
        // Starts the adapter's data update only after the adapter is attached to the list view.
        coursesAdapter.updateData(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ElsCourse course = (ElsCourse) parent.getItemAtPosition(position);
                List<ElsScoInfo> list = new ElsSyncCtrl().getFinalScoList(course);
                // 课程为空时直接弹出该门课程受限消息
                boolean isLimit = list == null || list.isEmpty();
                // A null or empty final SCO list from ElsSyncCtrl ends the tap here. The user sees
                // the restricted-course message and no detail screen opens.
                if (isLimit) {
                    ActivityUtils.showShortMessage("该课程受限");
                    return;
                }
                // Locally stored course info, when found, overrides fields of the list item. A
                // null result leaves the course as the adapter built it.
                ElsCourseInfo courseInfo = ElsUtils.initElsCourseInfo(course.getId());
                if (courseInfo != null) {
                    // The step map is copied only when it is non-empty, so an empty stored map
                    // never wipes a map the course already has.
                    if (courseInfo.getStepToNextMap() != null && !courseInfo.getStepToNextMap().isEmpty()) {
                        course.setStepToNextMap(courseInfo.getStepToNextMap());
                    }
                    if (StringUtils.isNotBlank(courseInfo.getAllSteps())) {
                        course.setAllSteps(courseInfo.getAllSteps());
                    } else {
                        // When info exists but its step list is blank, the course falls back to a
                        // single study step, the name string of ElsStep.COURSE_COURSE_STUDY.
                        course.setAllSteps(ElsStep.COURSE_COURSE_STUDY.name());
                    }
                    if (StringUtils.isNotBlank(courseInfo.getPageType())) {
                        course.setPageType(courseInfo.getPageType());
                    }
                    if (StringUtils.isNotBlank(courseInfo.getCourseModifyType())) {
                        course.setCourseModifyType(courseInfo.getCourseModifyType());
                    }
                }
                // Set before the support check, so ElsDetailCtrl.course holds this course even
                // when the course is then rejected as unsupported.
                ElsDetailCtrl.course = course;
                String msg = "暂不支持该类型的课程";
                boolean support = ElsUtils.isSupportCourse(course);
                if (!support) {
                    ActivityUtils.showShortMessage(msg);
                } else {
                    // If checkCourseChoiced reports the course as already chosen, initCourse
                    // reloads it by id instead of keeping the list item.
                    if(new ElsDetailCtrl().checkCourseChoiced(course.getId())) {//若课程已选中则重新载入课程
                        new ElsDetailCtrl().initCourse(course.getId());
                    } else {
                        ElsDetailCtrl.course = course;
                    }
                    // Started only for supported courses; ElsDetailActivity gets its course
                    // through ElsDetailCtrl, not through the intent.
                    startActivity(ElsDetailActivity.class);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and frees the adapter and the image loader's in-memory cache
        // once the screen is gone.
        coursesAdapter.destroy();
        imageLoader.clearMemoryCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and session resume here are paired with page end and session pause in
        // onPause, so each visit is timed under mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
}
