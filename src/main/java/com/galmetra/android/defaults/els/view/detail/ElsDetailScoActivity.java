/*
 * Shows one course's detail screen: a header with cover, title, teacher, category, period, credit,
 * scoring step and study type, above a chapter list fed by ElsDetailScoAdapter. Every value comes
 * from the static ElsDetailCtrl.course, which is read without a null check in most places and so
 * must be set before this screen opens. onResume rebuilds the adapter, redraws the header and sets
 * up the choose/remove button. A click on that button leads to deleteCourse, applyCourse or
 * selectCourse, which each call a service on an AsyncTask and refresh the UI in onPostExecute.
 * onResume and onPause pair the MobclickAgent page start and end calls.
 */
package com.galmetra.android.defaults.els.view.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailScoAdapter;
import com.galmetra.android.defaults.els.ctrl.study.ElsSaveStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.enums.ElsCourseApplyStatus;
import com.galmetra.android.defaults.els.model.enums.ElsCourseStandard;
import com.galmetra.android.defaults.els.model.enums.ElsStudyType;
import com.galmetra.android.defaults.els.model.service.AllCoursesService;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.util.ElsDetailUtil;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.home.util.HomeUtil;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.defaults.util.DialogUtils;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class ElsDetailScoActivity extends BaseActivity {

	/**
	 * Chapter list; the course header is added to it once, in initScoListView, and later refreshes
	 * only rewrite that header's views.
	 */
	TbcListView scoListView;
	/**
	 * A new adapter is built on each onResume, and applyCourse and selectCourse reattach that same
	 * instance after they succeed.
	 */
	ElsDetailScoAdapter adapter;
	boolean isChooseCourse = false;
	/**
	 * Inflated once and then reused, so each later initElsCourseInfo call updates the header
	 * already attached to the list.
	 */
	View headerView;	
	private TbcTextView chooseRemoveBtn;
	private Context mContext=this;
	/**
	 * The class name serves as the analytics page key, so the start and end calls in onResume and
	 * onPause match.
	 */
	private String mPageName = getClass().getName();

	/**
	 * The layout must be set first, because initComponents looks up its views by id.
	 */
	@Override
	public void init() {
		setContentView(R.layout.els_course_detail_study);
		initComponents();
	}

	private void initComponents() {
		initFinishBtn();
		initScoListView();
	}	
	
	/**
	 * <p>Description: 完成按钮响应</p>
	 */
	private void initFinishBtn() {
		View finishBtn = findViewById(R.id.return_btn);
		ElsUtils.initBackBtn(finishBtn, this);
	}
	
	//设置选课移除按钮状态
	public void displayChooseRemoveBtn(){
		// The view is looked up again on each call, and initChooseRemoveBtn depends on this call
		// to set the field before it attaches the listener.
		chooseRemoveBtn = (TbcTextView)findViewById(R.id.choose_remove_btn);
		
		// With no apply status, the label comes from the chosen flag first and then needApproval,
		// and a null needApproval counts as false; for example, not chosen with needApproval true
		// gives "申请" (apply).
		if(ElsDetailCtrl.course.getApplyStatus() == null){
			if(ElsDetailCtrl.course.isChooseCourse()) {
				chooseRemoveBtn.setText("移除");
			} else if(ElsDetailCtrl.course.getNeedApproval()!=null&&ElsDetailCtrl.course.getNeedApproval()) {
				chooseRemoveBtn.setText("申请");
			} else {
				chooseRemoveBtn.setText("选择");	
			}
		}else if(ElsCourseApplyStatus.PASSED.name().equalsIgnoreCase(ElsDetailCtrl.course.getApplyStatus())){
				chooseRemoveBtn.setText("移除");
		}else if(ElsCourseApplyStatus.NOT_APPLIED.name().equalsIgnoreCase(ElsDetailCtrl.course.getApplyStatus())){
				chooseRemoveBtn.setText("申请中");
				chooseRemoveBtn.setClickable(false);
				chooseRemoveBtn.setEnabled(false);
		}else if(ElsCourseApplyStatus.BE_REJECTED.name().equalsIgnoreCase(ElsDetailCtrl.course.getApplyStatus())){
				chooseRemoveBtn.setText("未通过");
				chooseRemoveBtn.setClickable(false);
				chooseRemoveBtn.setEnabled(false);
		}else {
			if(ElsDetailCtrl.course.isChooseCourse()) {
				chooseRemoveBtn.setText("移除");
			} else if(ElsDetailCtrl.course.getNeedApproval()!=null&&ElsDetailCtrl.course.getNeedApproval()) {
				chooseRemoveBtn.setText("申请");
			} else {
				chooseRemoveBtn.setText("选择");	
			}
		}
	}
	

	/**
	 * <p>Description: 课程章节列表</p>
	 */
	public void initScoListView() {
		scoListView = (TbcListView) this.findViewById(R.id.els_course_detail_sco_listview);
		// 禁止下拉刷新 
		scoListView.setPullDownRefreshAble(false);
		// headerView stays null until this call inflates it, so it must run before addHeaderView.
		initElsCourseInfo();
		// 添加课程概述 
		scoListView.addHeaderView(headerView);
		
	}	
	
	private void initElsCourseInfo() {
		LayoutInflater inflater;
		if(headerView==null){
			inflater = (LayoutInflater) this.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			headerView = inflater.inflate(R.layout.els_course_info, null);
		}
		ImageView coverImageView = (ImageView) headerView.findViewById(R.id.els_course_cover);
		TextView nametTextView = (TextView) headerView.findViewById(
				R.id.els_course_name);
		TextView categraytTextView = (TextView) headerView.findViewById(
				R.id.els_course_categray);
		TextView teacherTextView = (TextView) headerView.findViewById(
				R.id.els_course_teacher);
		TextView periodTextView = (TextView) headerView.findViewById(
				R.id.els_course_study_period);			
		TextView scoreTextView = (TextView) headerView.findViewById(
				R.id.els_course_study_score);
		TextView progressTextView = (TextView) headerView.findViewById(
				R.id.els_course_progress);
		TextView typeTextView = (TextView) headerView.findViewById(
				R.id.els_course_type);
		TextView deadlineTextView = (TextView) headerView.findViewById(
				R.id.els_learn_deadline);		
		
		String courseImgUrl = null;
		if (ElsDetailCtrl.course != null){
			courseImgUrl = ElsDetailCtrl.course.getCoverPath();
		}
		
		// The cover dimensions in pixels are passed to loadImg as the target width and height.
		Resources resources = getResources();
		int height = resources.getDimensionPixelSize(R.dimen.els_course_cover_hight);
		int width = resources.getDimensionPixelSize(R.dimen.els_course_cover_width);
		ImageCache.loadImg(courseImgUrl, coverImageView, width, height);
		ElsUtils.initLearnDeadline(coverImageView, deadlineTextView);
		
		String courseName = ElsDetailCtrl.course.getCourseTitle();
		nametTextView.setText(courseName);
		String teacher = ElsDetailCtrl.course.getTeacher();
		// A null teacher would otherwise be formatted as the text "null" in the string resource.
		if(StringUtils.isBlank(teacher)){
			teacher = "";
		}
		String resource_teacher = resources.getString(R.string.els_course_teacher, 
				teacher);
		teacherTextView.setText(resource_teacher);
		String categoryName = ElsDetailCtrl.course.getCategoryName();
		String resource_categray = resources.getString(R.string.els_course_type,
				categoryName);
		categraytTextView.setText(resource_categray);		
		Double coursePeriod = ElsDetailCtrl.course.getCoursePeriod();
		Double score = ElsDetailCtrl.course.getScore();
		String periodText = resources.getString(R.string.els_course_item_period, coursePeriod);
		String scoreText = resources.getString(R.string.els_course_item_credit, score);
		periodTextView.setText(periodText);
		scoreTextView.setText(scoreText);		
		String stepToGetScore = ElsDetailCtrl.course.getStepToGetScore();
		ElsDetailUtil.setStepToGetScore(progressTextView, stepToGetScore);
		// The type label is hidden first, then setCourseType decides whether to show it.
		progressTextView.setVisibility(View.VISIBLE);
		typeTextView.setVisibility(View.GONE);		
		setCourseType(typeTextView);
	}

	/**
	 * Only MUST and SELECTIVE, matched case-insensitively, make the label visible; SELF, null and
	 * unknown values hide it, and its background is set in every case.
	 */
	private void setCourseType(TextView typeTextView){
		String type = ElsDetailCtrl.course.getCourseStudyType();
		
		if(ElsStudyType.SELF.name().equalsIgnoreCase(type)) {
			typeTextView.setVisibility(View.GONE);
		} else if (ElsStudyType.MUST.name().equalsIgnoreCase(type)) {
			typeTextView.setVisibility(View.VISIBLE);
		} else if (ElsStudyType.SELECTIVE.name().equalsIgnoreCase(type)) {
			typeTextView.setVisibility(View.VISIBLE);
		} else {
			typeTextView.setVisibility(View.GONE);
		}
		
		typeTextView.setBackgroundResource(HomeUtil.getCourseStudyType(type));
	}
	
	/**
	 * Building a fresh adapter and redrawing the header on each resume lets the chapter list and
	 * header reflect changes made while the screen was away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter = new ElsDetailScoAdapter(
				scoListView, this);
		initElsCourseInfo();			
		scoListView.setAdapter(adapter);
		adapter.updateData(true);
		scoListView.setCacheColorHint(Color.TRANSPARENT);
		// Runs after the header refresh, so the button state is worked out from the same course
		// object that the header shows.
		initChooseRemoveBtn();
		MobclickAgent.onPageStart(mPageName);  
		MobclickAgent.onResume(mContext);   
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only KUAIKE courses save a web study record, and only on return from a web chapter.
		 if (requestCode==ElsDetailScoAdapter.REQUEST_WEB_STUDY&&ElsCourseStandard.KUAIKE.equals(ElsDetailCtrl.course.getCourseStandard())){
			 new ElsSaveStudyRecord().saveKuaiKeWebStudyRecord();
		 }
		 
	}

	/**
	 * initChooseRemoveBtn: 初始化选课按钮</br>
	 */
	private void initChooseRemoveBtn() {
		
		displayChooseRemoveBtn();
		
		chooseRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The view is made unclickable during the dispatch and made clickable again at the
				// end; the chosen flag is checked before the apply status, which is the reverse of
				// the order in displayChooseRemoveBtn.
				v.setClickable(false);
				if(ElsDetailCtrl.course.isChooseCourse()) {
					deleteCourse(chooseRemoveBtn);
				} else if(ElsDetailCtrl.course.getNeedApproval()!=null&&ElsDetailCtrl.course.getNeedApproval()) {
					applyCourse(chooseRemoveBtn);
				} else {					
					if(ElsCourseApplyStatus.BE_REJECTED.name().equalsIgnoreCase(ElsDetailCtrl.course.getApplyStatus())){
					return;
					}
					if(ElsCourseApplyStatus.NOT_APPLIED.name().equalsIgnoreCase(ElsDetailCtrl.course.getApplyStatus())){
					return;
					}
					selectCourse(chooseRemoveBtn);
				}
				v.setClickable(true);
			}
		});
		
	}
	
	
	/**
	 * Applies for a course that needs approval; the cancel button only dismisses the progress bar
	 * and does not stop the background call.
	 */
	private void applyCourse(final TbcTextView v) {
		final TbcProgressBar progressDialog = Utils.getProgressBar(this);
		progressDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});

		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... objects) {
				// The requested study window runs from now to three months later; Calendar clamps
				// the day, so applying on 31 January ends on 30 April (29 in a leap year).
				Date startStudyTime = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startStudyTime);
				calendar.add(Calendar.MONTH,3);
				Date endStudyTime = calendar.getTime();
				
				try {
					 AllCoursesService service = ServiceManager.getService(AllCoursesService.class);
					 service.applyCourse(ElsDetailCtrl.course.getId(),null,startStudyTime,endStudyTime);
					return true;
				} catch (Exception e) {
					LoggerUtils.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Applying leaves the course pending rather than chosen
					ElsDetailCtrl.course.setApplyStatus(ElsCourseApplyStatus.NOT_APPLIED.name());
					displayChooseRemoveBtn();
					//设置数据
					initElsCourseInfo();
					scoListView.setAdapter(adapter);
					adapter.updateData(true);
					scoListView.setCacheColorHint(Color.TRANSPARENT);
					ActivityUtils.showShortMessage("申请成功");
				} else {
					// On failure the label goes back to apply, and the course state is left
					// unchanged.
					v.setText("申请");
					ActivityUtils.showShortMessage("申请失败");
				}
				progressDialog.dismiss();
			}
		}.execute();
	}
		
	
	/**
	 * Selects a course that needs no approval, using the same three-month window as applyCourse.
	 */
	private void selectCourse(final TbcTextView v) {
		final TbcProgressBar progressDialog = Utils.getProgressBar(this);
		progressDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});

		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... objects) {
				Date startStudyTime = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startStudyTime);
				calendar.add(Calendar.MONTH,3);
				Date endStudyTime = calendar.getTime();
				
				try {
					
					ElsService service = ServiceManager.getService(ElsService.class);
					// Any exception here, including a null record failing further down, ends in
					// the catch and gives false.
					ElsCourseStudyRecord record = service.selectCourse(ElsDetailCtrl.course.getId(), startStudyTime, endStudyTime);
					
					ElsUtils.addCourse(record,ElsDetailCtrl.course);
					// Reloads ElsDetailCtrl.course by the record's course id, so the header
					// redrawn in onPostExecute shows the updated course.
					new ElsDetailCtrl().initCourse(record.getCourseId());
					ElsUtils.isCourseModified(ElsDetailCtrl.course);
					return true;
				} catch (Exception e) {
					LoggerUtils.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// The label is set to remove directly rather than through
					// displayChooseRemoveBtn.
					v.setText("移除");
					//设置数据
					initElsCourseInfo();
					scoListView.setAdapter(adapter);
					adapter.updateData(true);
					scoListView.setCacheColorHint(Color.TRANSPARENT);
					ActivityUtils.showShortMessage("选课成功");
					
				} else {
					v.setText("选择");
					ActivityUtils.showShortMessage("选课失败");
				}
				progressDialog.dismiss();
			}
		}.execute();
	}
	
	/**
	 * Asks for confirmation first, warning that progress, hours and credits are lost; choosing
	 * negative does nothing.
	 */
	private void deleteCourse(final TbcTextView v) {
			
		String title = "移除课程";
		String message = "删除后，该课程的学习进度、学时、学分等全部信息将不被保留且无法找回，确定要删除吗？";
		DialogUtils.showConfirmDialog(ElsDetailScoActivity.this,
				new DialogUtils.Operation() {
					@Override
					public void positive() {
						final TbcProgressBar progressDialog = Utils.getProgressBar(ElsDetailScoActivity.this);
						progressDialog.setCancelBtnListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								progressDialog.dismiss();
							}
						});
						
						new AsyncTask<Object, Object, Boolean>() {
							@Override
							protected Boolean doInBackground(Object... objects) {
								// removeSelectedCourse returns a Boolean; if it is null,
								// onPostExecute shows no message and only dismisses the progress
								// bar.
								Boolean result = null;
								try {
									ElsService service = ServiceManager.getService(ElsService.class);
									result = service.removeSelectedCourse(ElsDetailCtrl.course.getId());
							
								} catch (Exception e) {
									LoggerUtils.error(e);
									result = false;
								}
								return result;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								if(result != null) {
									if(result) {
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// Drops the course through ElsUtils.removeCourse and then
										// closes the screen, since the course no longer applies to
										// it.
										ElsUtils.removeCourse(ElsDetailCtrl.course.getId());
										finish();
										ActivityUtils.showShortMessage("移除课程成功");
									} else {
										v.setText("移除");
										ActivityUtils.showShortMessage("移除课程失败");
									}
								}
								// Dismisses the dialog on the failure and null paths; the
								// isShowing check skips it when the success branch has already
								// dismissed it.
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}.execute();
					}
	
					@Override
					public void negative() {			
					}
				},title,message);
	}

	/**
	 * Ends the analytics page and session that onResume started.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(mContext);
	}
}
