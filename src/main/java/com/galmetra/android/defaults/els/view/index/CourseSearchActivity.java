/*
 * Lets the user search courses by keyword, across either all courses or only their own, and stores
 * each keyword as history. The scope toggles set isMyCourse and return the screen to the keyword
 * history. The search button, or a tap on a history entry, saves or refreshes the keyword through
 * ElsCourseSearchDao and then calls initResultListView. That method hides the history, shows a
 * CourseSearchAdapter result list for the keyword and scope, and opens a tapped course the same
 * way the all-courses list does. The history list, its empty view and the result list share one
 * layout, and each step sets their visibility so only one of them shows at a time.
 */
package com.galmetra.android.defaults.els.view.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.index.CourseSearchAdapter;
import com.galmetra.android.defaults.els.ctrl.index.CourseSearchKeyAdapter;
import com.galmetra.android.defaults.els.model.dao.ElsCourseSearchDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseSearchKey;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.edit.EditTextAttach;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class CourseSearchActivity extends BaseActivity {
    /**
     * Search scope handed to each new CourseSearchAdapter. It starts false, the left toggle sets
     * it to false and the right toggle sets it to true.
     */
    boolean isMyCourse = false;
    private Context mContext = this;
    private String mPageName = getClass().getName();

    @Override
    public void init() {
        // 载入布局
        setContentView(R.layout.course_search_index);
        initComponent();

    }

    // 初始化
    private void initComponent() {
        initMenuBtn();
        // 搜索记录的初始化
        initSearchHistory();
        // 搜索按钮的初始化
        initSearchBtn();
        // 我的课程和全部课程切换Btn初始化
        initScope();
    }

    /**
     * The two toggles run the same steps in mirror image. Each swaps text colours and backgrounds,
     * sets the scope flag, rebuilds the history view, and empties and unfocuses the search box so
     * a keyword typed under one scope is not carried into the other.
     */
    private void initScope() {

        final TextView leftScope = (TextView) findViewById(R.id.course_search_left_scope);
        final TextView rightScope = (TextView) findViewById(R.id.course_search_right_scope);
        leftScope.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leftScope.setTextColor(getResources().getColor(R.color.white));
                rightScope.setTextColor(getResources().getColor(R.color.app_theme_color));
                leftScope.setBackgroundResource(R.drawable.app_search_course_scope_left_select);
                rightScope.setBackgroundResource(R.drawable.app_search_course_scope_right_normal);
                // Setting the flag does not run the search again; initSearchHistory hides any
                // results shown for the old scope instead.
                isMyCourse = false;
                initSearchHistory();
                EditTextAttach search = (EditTextAttach) findViewById(R.id.search_edit);
                search.setText("");
                search.clearFocus();
            }
        });
        rightScope.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leftScope.setTextColor(getResources().getColor(R.color.app_theme_color));
                rightScope.setTextColor(getResources().getColor(R.color.white));
                leftScope.setBackgroundResource(R.drawable.app_search_course_scope_left_normal);
                rightScope.setBackgroundResource(R.drawable.app_search_course_scope_right_select);
                isMyCourse = true;
                initSearchHistory();
                EditTextAttach search = (EditTextAttach) findViewById(R.id.search_edit);
                search.setText("");
                search.clearFocus();
            }
        });
    }

    /**
     * Reads every stored search key again on each call and rebuilds the history view from them. It
     * runs at start and on every scope change.
     */
    private void initSearchHistory() {
        ListView searchHistoryListView = (ListView) findViewById(R.id.courses_search_list);
        // 获取搜索关键字的数据
        final List<ElsCourseSearchKey> keys = new ElsCourseSearchDao().getAllCourseSearchKey();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 空视图的布局
        View layoutView = findViewById(R.id.course_search_history_key_empty);
        // The result list is always hidden here, so going back to the history view also dismisses
        // earlier results.
        findViewById(R.id.courses_search_result_list).setVisibility(View.GONE);
        // 如果搜索记录为空则显示空视图
        if (keys == null || keys.size() == 0) {
            layoutView.setVisibility(View.VISIBLE);
            searchHistoryListView.setVisibility(View.GONE);
        } else {
            layoutView.setVisibility(View.GONE);
            searchHistoryListView.setVisibility(View.VISIBLE);
            // A new header is inflated on every call but added only when the list has none, so
            // repeated calls never stack headers.
            View headerView = inflater.inflate(R.layout.course_search_history_key_list_header, null);
            ImageView nullImg = (ImageView) headerView.findViewById(R.id.course_search_history_key_null_img);
            // The header's placeholder image is hidden because this branch runs only when there is
            // at least one key.
            nullImg.setVisibility(View.GONE);
            if (searchHistoryListView.getHeaderViewsCount() == 0) {
                searchHistoryListView.addHeaderView(headerView);
            }
            // Each call replaces the adapter, so the list shows the keys that were just read.
            CourseSearchKeyAdapter keyAdapter = new CourseSearchKeyAdapter(keys);
            searchHistoryListView.setAdapter(keyAdapter);
        }
        // 绑定搜索关键字的listView点击事件
        searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // keys is the list read when this listener was attached. A null or empty list makes
            // every tap do nothing.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果获取到的数据为空，则不执行任何操作
                if (keys != null && keys.size() > 0) {
                    // Positions include the header row, so the item comes from getItemAtPosition
                    // rather than from keys. A header added without data returns null there, and
                    // the null check below skips it.
                    ElsCourseSearchKey key = (ElsCourseSearchKey) parent.getItemAtPosition(position);
                    if (key != null) {
                        // 更新当前点击的搜索关键字
                        key.setLastTime(new Date());
                        // Refreshing lastTime and saving the key records that this existing
                        // keyword was used again.
                        new ElsCourseSearchDao().updateCourseSearchKey(key);
                        EditTextAttach search = (EditTextAttach) findViewById(R.id.search_edit);
                        // 把编辑框的内容设置为当前点击的关键词
                        search.setText(key.getName());
                        // 跳入关键词结果界面
                        initResultListView(key.getName());
                    }
                }
            }
        });
    }

    /**
     * Public entry point used by both the search button and history taps. Each call builds a new
     * adapter and click listener for keyWord under the current scope and loads it, replacing the
     * previous ones.
     */
    public void initResultListView(String keyWord) {
        TbcListView searchResultListView = (TbcListView) findViewById(R.id.courses_search_result_list);
        ListView searchHistoryListView = (ListView) findViewById(R.id.courses_search_list);
        View layoutView = findViewById(R.id.course_search_history_key_empty);
        searchHistoryListView.setVisibility(View.GONE);
        searchResultListView.setVisibility(View.VISIBLE);
        layoutView.setVisibility(View.GONE);
        // The scope is fixed when the adapter is built, so a later toggle does not change this
        // adapter; the scope handlers hide this list instead.
        CourseSearchAdapter adapter = new CourseSearchAdapter(searchResultListView, keyWord, isMyCourse);
        searchResultListView.setAdapter(adapter);
        adapter.updateData(true);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ElsCourse course = (ElsCourse) parent.getItemAtPosition(position);
                // A null or empty final SCO list stops the tap here with the restricted-course
                // message.
                List<ElsScoInfo> list = new ElsSyncCtrl().getFinalScoList(course);
                // 课程为空时直接弹出该门课程受限消息
                boolean isLimit = list == null || list.isEmpty();
                if (isLimit) {
                    ActivityUtils.showShortMessage("该课程受限");
                    return;
                }
                // Stored course info, when present, overrides the item's step map, steps, page
                // type and modify type. Blank or empty values keep the item's own, except steps,
                // which fall back to the COURSE_COURSE_STUDY step.
                ElsCourseInfo courseInfo = ElsUtils.initElsCourseInfo(course.getId());
                if (courseInfo != null) {
                    if (courseInfo.getStepToNextMap() != null && !courseInfo.getStepToNextMap().isEmpty()) {
                        course.setStepToNextMap(courseInfo.getStepToNextMap());
                    }
                    if (StringUtils.isNotBlank(courseInfo.getAllSteps())) {
                        course.setAllSteps(courseInfo.getAllSteps());
                    } else {
                        course.setAllSteps(ElsStep.COURSE_COURSE_STUDY.name());
                    }
                    if (StringUtils.isNotBlank(courseInfo.getPageType())) {
                        course.setPageType(courseInfo.getPageType());
                    }
                    if (StringUtils.isNotBlank(courseInfo.getCourseModifyType())) {
                        course.setCourseModifyType(courseInfo.getCourseModifyType());
                    }
                }
                // The detail screen gets its course only through this static field, so the field
                // must be set before ElsDetailActivity starts.
                ElsDetailCtrl.course = course;
                String msg = "暂不支持该类型的课程";
                boolean support = ElsUtils.isSupportCourse(course);
                if (!support) {
                    ActivityUtils.showShortMessage(msg);
                } else {
                    if(new ElsDetailCtrl().checkCourseChoiced(course.getId())) {//若课程已选中则重新载入课程
                        new ElsDetailCtrl().initCourse(course.getId());
                    } else {
                        ElsDetailCtrl.course = course;
                    }
                    startActivity(ElsDetailActivity.class);
                }
            }
        });
    }

    private void initSearchBtn() {
        // 查询课程按钮的初始化
        TbcTextView searchBtn = (TbcTextView) findViewById(R.id.course_search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                EditTextAttach search = (EditTextAttach) findViewById(R.id.search_edit);
                String keyWord = search.getText().toString();
                // A blank keyword only shows a message: nothing is saved and no result list is
                // built.
                if (StringUtils.isBlank(keyWord)) {
                    ActivityUtils.showShortMessage("关键字不能为空");
                } else {
                    // 把关键字存入到数据库中
                    ElsCourseSearchKey key = new ElsCourseSearchKey();
                    // Each saved key carries the current user's id, the time of the search and the
                    // keyword text as typed.
                    key.setUserId(ApplicationContext.getUserId());
                    key.setLastTime(new Date());
                    key.setName(keyWord);
                    new ElsCourseSearchDao().saveCourseSearchKey(key);
                    // The history list is not rebuilt here, so the new key first appears the next
                    // time initSearchHistory runs, for example on a scope change.
                    initResultListView(keyWord);
                }
            }
        });
    }

    private void initMenuBtn() {
        initFinishBtn(R.id.course_search_index_menu_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the page end and session pause in onPause, so each visit is timed under
        // mPageName.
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
