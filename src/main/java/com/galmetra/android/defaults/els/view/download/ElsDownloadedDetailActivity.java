/*
 * Shows one downloaded course, given by the course_id extra, with its header details and the list
 * of its downloaded SCOs. init runs initData first to load the course and SCOs through
 * ElsCourseDao, then fills the header, then builds the list, its footer and the edit controls.
 * Unlike the tabbed list pages, this page owns its edit button and toggles the delete layout and
 * adapter checkboxes locally. Tapping a SCO opens ElsPlayerActivity unless the course is in its
 * pretest step. Tapping the footer opens the course detail page on its download tab.
 */
package com.galmetra.android.defaults.els.view.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadedDetailAdapter;
import com.galmetra.android.defaults.els.model.dao.ElsCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.els.view.study.ElsPlayerActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 已下载课程详情页
 */
public class ElsDownloadedDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Loaded by initData from the course_id extra; every later setup step reads these fields, so
	 * initData must run first.
	 */
	private ElsCourse course = null;
	private List<ElsScoDownload> downloadScos = null;
	private ElsCourseDao dao = null;
	private ElsDownloadedDetailAdapter scoAdapter = null;
	//友盟统计页面使用
	private Context mContext=this;
	private String mPageName=this.getClass().getName();

	@Override
	public void init() {
		setContentView(R.layout.els_downloaded_detail);
		// Order matters: initData loads course and downloadScos, and the header and list setup
		// then read them.
		initData();
		initDownloadCourse();
		initComponent();
	}

	/**
	 * 初始化课程信息
	 */
	public void initDownloadCourse() {
		//封面
		ImageView cover = (ImageView) findViewById(R.id.els_course_cover);
		// Loads the cover path through ImageCache, passing els_cover_default_img as the fallback
		// drawable.
		ImageCache.loadImg(course.getCoverPath(), cover,
				R.drawable.els_cover_default_img);
		//课程名
		TextView courseName = (TextView) findViewById(R.id.els_course_name);
		courseName.setText(course.getCourseTitle());
		//课程目录
		TextView categoryName = (TextView) findViewById(R.id.els_course_categray);
		categoryName.setText(ResourcesUtils.getString(R.string.els_course_catalogue,
				course.getCategoryName()));
		//教师
		TextView teacher = (TextView) findViewById(R.id.els_course_teacher);
		teacher.setText(ResourcesUtils.getString(R.string.els_course_teacher,
				course.getTeacher()));
		//学时
		TextView coursePeriod = (TextView) findViewById(R.id.els_course_study_period);
		coursePeriod.setText(ResourcesUtils.getString(R.string.els_course_period,
				course.getCoursePeriod()));
		//学分
		TextView score = (TextView) findViewById(R.id.els_course_study_score);
		score.setText(ResourcesUtils.getString(R.string.els_course_credit,
				course.getScore()));
		//阶段
		TextView step = (TextView) findViewById(R.id.els_course_progress);
		// Shows the step needed to earn credit, taken from getStepToGetScore and turned into a
		// label; this is not the current step that the playback check reads.
		step.setText(ResourcesUtils.getString(R.string.els_course_step,
				getElsStep(course.getStepToGetScore())));
	}
	
	/**
	 * Matches the code against each ElsStep constant's toString, ignoring case; a null or
	 * unmatched code falls back to the pretest label, because equalsIgnoreCase returns false for
	 * null. For example, "course_exam" matches COURSE_EXAM when its toString is its name.
	 */
	private String getElsStep(String code){
		String stepToShow = "课前测试";
		if(ElsStep.COURSE_PRETEST.toString().equalsIgnoreCase(code)){
			stepToShow="课前测试";
		}else if(ElsStep.COURSE_COURSE_STUDY.toString().equalsIgnoreCase(code)){
			stepToShow="课程学习";
		}else if(ElsStep.COURSE_EVALUATE.toString().equalsIgnoreCase(code)){
			stepToShow="课程评估";
		}else if(ElsStep.COURSE_EXAM.toString().equalsIgnoreCase(code)){
			stepToShow="课后测试";
		}
		return stepToShow;
	}

	public void initComponent() {
		initFinishBtn(R.id.return_btn);
		//初始化已下载章节列表
		initScoList();
		//初始化删除按钮
		initDeleteComponent();
	}

	public void initData() {
		dao = new ElsCourseDao();
		// Reads the course id extra set by ElsDownloadedActivity; the course and its downloaded
		// SCOs are both looked up with it.
		String courseId = getIntent().getStringExtra("course_id");
		course = dao.getElsCourse(courseId);
		//获取该课程所有已下载章节
		downloadScos = dao.getDownloadedSco(courseId);
	}

	/**
	 * 初始化已下载章节列表
	 */
	public void initScoList() {
		ListView scoList = (ListView) findViewById(R.id.els_download_sco_list);
		scoAdapter = new ElsDownloadedDetailAdapter(this, downloadScos);
		// Adds the footer before setAdapter, the order that older platform versions require for
		// list footers.
		scoList.addFooterView(getScoListFooterView());
		scoList.setAdapter(scoAdapter);
		scoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The step is read from this page's course and compared by exact constant name.
				// During the pretest step, playback is refused.
				if(ElsStep.COURSE_PRETEST.name().equals(course.getCurrentStep())){
					ActivityUtils.showShortMessage("当前学习阶段为课前测试，无法观看课程视频");
				}else{
					// The position indexes downloadScos directly, matching the adapter built on
					// the same list.
					ElsScoDownload sco = downloadScos.get(position);
					Intent intent = new Intent(ElsDownloadedDetailActivity.this,ElsPlayerActivity.class);
					intent.putExtra("sco_id", sco.getScoId());
					intent.putExtra("course_id", course.getId());
					startActivity(intent);
				}
			}
		});
	}
	
	public View getScoListFooterView(){
		View footerView = getLayoutInflater().inflate(R.layout.els_downloaded_detail_list_footer, null);
		TextView detail = (TextView)footerView.findViewById(R.id.els_download_course_detail_count);
		// Fills the footer text with the downloaded count and the course's total SCO count, for
		// example 3 downloaded out of 10.
		detail.setText(ResourcesUtils.getString(R.string.els_download_course_detail_count, downloadScos.size(),dao.getScoCount(course.getId())));
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the course to ElsDetailActivity through a static field rather than an
				// extra. The checkedId extra opens that page on its download tab, and finish
				// removes this page from the back stack.
				ElsDetailCtrl.course = course;
				Intent intent = new Intent(ElsDownloadedDetailActivity.this,ElsDetailActivity.class);
				intent.putExtra("checkedId", R.id.els_detail_tab_download);
				startActivity(intent);
				finish();
			}
		});
		return footerView;
	}
	
	/**
	 * 初始化删除按钮部分组件
	 */
	private void initDeleteComponent() {
		// 编辑状态的选择框是否显示
		TbcTextView deleteEditBtn = (TbcTextView) findViewById(R.id.els_download_course_delete_btn);
		// 全选
		TbcTextView selectAll = (TbcTextView) findViewById(R.id.els_download_select_all);
		// 删除
		TbcTextView deleteBtn = (TbcTextView) findViewById(R.id.els_download_delete_btn);

		deleteEditBtn.setOnClickListener(ElsDownloadedDetailActivity.this);
		selectAll.setOnClickListener(ElsDownloadedDetailActivity.this);
		deleteBtn.setOnClickListener(ElsDownloadedDetailActivity.this);
	}

	private void deleteEditBtnClick(View view){
		TbcTextView deleteEditBtn = (TbcTextView)view;
		View deleteLayout = findViewById(R.id.els_download_include_delete_btn);
		// Toggles edit mode from the layout's current visibility; the adapter's checkboxes and the
		// button label follow it.
		if (deleteLayout.isShown()) {
			deleteLayout.setVisibility(View.GONE);
			scoAdapter.setShowCheck(false);
			deleteEditBtn.setText(R.string.edit);
		} else {
			deleteLayout.setVisibility(View.VISIBLE);
			scoAdapter.setShowCheck(true);
			deleteEditBtn.setText(ResourcesUtils.getString(R.string.cancel));
		}
	}
	
	private void selectAllClick(View view){
		TbcTextView selectAll = (TbcTextView)view;
		// Toggles between selecting and clearing all downloaded SCOs of this course, and the label
		// then names the opposite action.
		Boolean isSelect = !scoAdapter.getSelectAll();
		scoAdapter.setSelectAll(isSelect);
		if (isSelect) {
			selectAll.setText(ResourcesUtils.getString(R.string.els_download_cancel_select_all));
		} else {
			selectAll.setText(ResourcesUtils.getString(R.string.els_download_select_all));
		}
	}
	
	private void deleteBtnClick(){
		View deleteLayout = findViewById(R.id.els_download_include_delete_btn);
		// The adapter performs the deletion; this method only updates the edit-mode controls
		// afterward.
		scoAdapter.delete();
		// Leaves edit mode once the adapter holds no items.
		if(scoAdapter.getCount() <= 0){
			deleteLayout.setVisibility(View.GONE);
			scoAdapter.setShowCheck(false);
			((TbcTextView) findViewById(R.id.els_download_course_delete_btn)).setText(R.string.edit);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Routes the three buttons registered in initDeleteComponent by view id.
		int id = v.getId();
		if(id == R.id.els_download_select_all){
			selectAllClick(v);
		}else if(id == R.id.els_download_delete_btn){
			deleteBtnClick();
		}else if(id == R.id.els_download_course_delete_btn){
			deleteEditBtnClick(v);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired page start and end calls report time spent on this screen to the analytics
		// service, keyed by the class name.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
