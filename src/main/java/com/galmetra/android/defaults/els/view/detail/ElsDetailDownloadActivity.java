/*
 * Shows the download tab for the course in ElsDetailCtrl.course: a list driven by
 * ElsDetailDownloadAdapter, topped by a header with the cover and course details. It also has a
 * button that opens the download list screen and a counter of items still downloading. The counter
 * view is held statically so updateDownloadNotify can set it from elsewhere, while onResume
 * refreshes it from ElsDownloadCenter. Each resume and pause is paired with Umeng page tracking.
 */
package com.galmetra.android.defaults.els.view.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailDownloadAdapter;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadCenter;
import com.galmetra.android.defaults.els.util.ElsDetailUtil;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.els.view.download.ElsDownloadActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.umeng.analytics.MobclickAgent;

public class ElsDetailDownloadActivity extends BaseActivity {

	/**
	 * Static so the static updateDownloadNotify can reach it. It is assigned in initComponents, so
	 * that method needs an initialised instance first, and each new instance replaces the view of
	 * the previous one.
	 */
	public static TextView downloadNotify;
	private Context mContext = this;
	/**
	 * Reported to Umeng on both onPageStart and onPageEnd, so the same name brackets the time
	 * spent on this page.
	 */
	private String mPageName = getClass().getName();//当前类的名称

	@Override
	public void init() {
		setContentView(R.layout.els_detail_download);
		initComponents();
	}
	
	private void initComponents() {
		initFinishBtn();
		initDownloadListBtn();
		initDownloadListView();
		downloadNotify = (TextView)findViewById(R.id.els_detail_download_notify);
	}
	
	private void initFinishBtn() {
		final View finishBtn = findViewById(R.id.return_btn);
		ElsUtils.initBackBtn(finishBtn, this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Recounted on every return to the tab, e.g. three entries in downloadingScoList show "3".
		downloadNotify.setText(""+ElsDownloadCenter.downloadingScoList.size());
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	/**
	 *  功能描述： 下载列表
	 */
	private void initDownloadListView() {
		final ListView downloadListView = (ListView) findViewById(R.id.els_course_detail_download_listview);
		// The header goes in before setAdapter, which ListView requires on older Android versions,
		// and it shifts every item position by the header count.
		downloadListView.addHeaderView(initElsCourseInfo());
		final ElsDetailDownloadAdapter scoAdapter = new ElsDetailDownloadAdapter(this);
		downloadListView.setAdapter(scoAdapter);
		//设置item点击事件监听器
		downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With one header, the first list row gives position 1 and pos 0, while a tap on
				// the header itself gives -1 and is ignored.
				int pos = position - downloadListView.getHeaderViewsCount();
				if(pos >= 0){
					// Only an explicit false shows the prohibited message; a null setting or null
					// flag leaves the click with no effect here.
					if(ApplicationContext.cloudSetting != null && ApplicationContext.cloudSetting.getEnabledDown() != null && ApplicationContext.cloudSetting.getEnabledDown() == false) {
						ActivityUtils.showShortMessage(R.string.els_download_prohibited);
					}
				}
			}
		});
	}

	/**
	 *  功能描述：跳转下载列表页面
	 */
	private void initDownloadListBtn() {
		TbcTextView downloadListBtn = (TbcTextView) findViewById(R.id.download_list_btn);
		downloadListBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ElsDownloadActivity.class);
			}
		});
	}
	/**
	* 初始化课程相关的信息
	* @return 课程信息头部视图
	 */
	private View initElsCourseInfo() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, since the ListView adopts it as a header view.
		View headerView = inflater.inflate(R.layout.els_course_info, null);
		ImageView coverImageView = (ImageView) headerView.findViewById(R.id.els_course_cover);
		TextView nametTextView = (TextView) headerView.findViewById(R.id.els_course_name);
		TextView categraytTextView = (TextView) headerView.findViewById(R.id.els_course_categray);
		TextView teacherTextView = (TextView) headerView.findViewById(R.id.els_course_teacher);
		TextView periodTextView = (TextView) headerView.findViewById(R.id.els_course_study_period);
		TextView scoreTextView = (TextView) headerView.findViewById(R.id.els_course_study_score);
		TextView progressTextView = (TextView) headerView.findViewById(R.id.els_course_progress);
		TextView deadlineTextView = (TextView) headerView.findViewById(R.id.els_learn_deadline);

		String courseImgUrl = ElsDetailCtrl.course.getCoverPath();

		Resources resources = getResources();

		// Pixel sizes from dimension resources, passed to ImageCache.loadImg as the width and
		// height for the cover.
		float height = resources.getDimensionPixelSize(R.dimen.els_course_cover_hight);

		float width = resources.getDimensionPixelSize(R.dimen.els_course_cover_width);
		ElsUtils.initLearnDeadline(coverImageView,deadlineTextView);
		ImageCache.loadImg(courseImgUrl, coverImageView, (int) width, (int) height);

		String courseName = ElsDetailCtrl.course.getCourseTitle();
		nametTextView.setText(courseName);

		String teacher = ElsDetailCtrl.course.getTeacher();
		// A blank or null teacher becomes "" so the formatted text never shows "null"; the
		// category gets no such guard.
		if (StringUtils.isBlank(teacher)) {
			teacher = "";
		}
		String resource_teacher = resources.getString(
				R.string.els_course_teacher, teacher);
		teacherTextView.setText(resource_teacher);

		String categoryName = ElsDetailCtrl.course.getCategoryName();
		String resource_categray = resources.getString(
				R.string.els_course_type, categoryName);
		categraytTextView.setText(resource_categray);
		
		Double coursePeriod = ElsDetailCtrl.course.getCoursePeriod();
		Double score = ElsDetailCtrl.course.getScore();
		
		String periodText = resources.getString(R.string.els_course_item_period,coursePeriod);
		String scoreText = resources.getString(R.string.els_course_item_credit,score);
		periodTextView.setText(periodText);
		scoreTextView.setText(scoreText);
		
		String stepToGetScore = ElsDetailCtrl.course.getStepToGetScore();		
		// How the step text is rendered is left to ElsDetailUtil; the view is made visible
		// whatever the step value.
		ElsDetailUtil.setStepToGetScore(progressTextView, stepToGetScore);
		progressTextView.setVisibility(View.VISIBLE);
		
		return headerView;
	}

	/**
	 *  功能描述：设置下载数量
	 * @param count
	 */
	public static void updateDownloadNotify(int count){
		// Shows the count the caller passes, rather than reading ElsDownloadCenter as onResume
		// does.
		downloadNotify.setText(String.valueOf(count));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
