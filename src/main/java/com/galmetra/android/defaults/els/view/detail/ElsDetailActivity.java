/*
 * Shows the detail screen for the course held in ElsDetailCtrl.course as four tabs (study, intro,
 * comment, download) switched by a radio group. init first asks ElsService whether the course may
 * be viewed. initCourseData then refreshes the SCO list and DAO records on a background task, and
 * only afterwards builds the tabs and checks the button named by the launching Intent. The static
 * syncCourseTag is null until the access check passes and false after it. It is recalculated on
 * restart while the study tab is current, and reset to null on destroy.
 */
package com.galmetra.android.defaults.els.view.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.index.MyCoursesAdapter;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.els.view.comment.ElsCommentActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseTabActivity;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.comp.button.TbcRadioButton;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

public class ElsDetailActivity extends BaseTabActivity {
	
	//课程是否重新获取
	public static Boolean syncCourseTag =null;
	
	/**
	 * The radio listener switches tabs by these strings, so they must match those given to
	 * newTabSpec.
	 */
	final private String TAB_TAG_STUDY    = "tab_tag_study";
	final private String TAB_TAG_INTRO    = "tab_tag_intro";
	final private String TAB_TAG_COMMENT  = "tab_tag_comment";
	final private String TAB_TAG_DOWNLOAD = "tab_tag_download";
	
	/**
	 * Defaults to the study tab; onRestart only recalculates syncCourseTag while this holds the
	 * study tab's id.
	 */
	private int currentCheckedId = R.id.els_detail_tab_study;
	TbcProgressBar progressDialog;
	@Override
	public void init() {
		setContentView(R.layout.els_course_detail);
		
		// Stays null if the service call throws, and null is treated below like access granted, so
		// a failed lookup still opens the course.
		Boolean hasPurview = null;
		
		//判断改课程是否访问权限
		try {
			ElsService elsService = ServiceManager.getService(ElsService.class);
			// Every later step reads ElsDetailCtrl.course, so without one the screen closes before
			// the service is asked.
			if (ElsDetailCtrl.course == null) {
				ActivityUtils.showShortMessage("获取课程信息失败");
				finish();
				return;
			}
			hasPurview = elsService.hasPurview(ElsDetailCtrl.course.getId());	
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
		
		//判断是否有阅览该课程的权限
		if (hasPurview == null || hasPurview) {
			initCourseData();
			syncCourseTag=false;
		} else {
			ActivityUtils.showShortMessage("该课程已受限");
			finish();
		}
		
	}
	
	public void initCourseData() {
		progressDialog=Utils.getProgressBar(ElsDetailActivity.this);
		// Cancel only dismisses the bar; the background task keeps running and still builds the
		// tabs when it ends.
		progressDialog.setCancelBtnListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});
		
		new AsyncTask<Object, Object, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Object... params) {
				boolean operation = true;

				ElsDetailCtrl ctrl=new ElsDetailCtrl();
				ctrl.initCourseScoList();
				MyCourseDao myCourseDao = new MyCourseDao();
				myCourseDao.updateLastModifyTime(ElsDetailCtrl.course.getId());
				
				// A missing rate counts as 0, so only exactly 100 at the study step moves the
				// course on; 99.5 leaves the step unchanged.
				Float studyRate = ElsDetailCtrl.course.getStudyRate();
				if (studyRate == null) {
					studyRate = 0f;
				}
				if ((studyRate == 100) && ElsStep.COURSE_COURSE_STUDY.name().equalsIgnoreCase(ElsDetailCtrl.course.getCurrentStep())) {
					// 如果课程已经学完, 则将课程状态修改为"评估中"
					myCourseDao.updateCurrentStep(ElsDetailCtrl.course.getId());
					// Also updates the in-memory course, so tabs built afterwards see
					// COURSE_EVALUATE without reloading.
					ElsDetailCtrl.course.setCurrentStep(ElsStep.COURSE_EVALUATE.name());
				}
				
				return operation;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {	
				progressDialog.dismiss();
                // Tabs are created only after the SCO list and step updates above have run.
                initCourseTabs();
                // Defaults to the study button when the Intent has no "checkedId". Checking fires
                // the listener set in initCourseTabs, so this must follow it.
                int checkedId = getIntent().getIntExtra("checkedId", R.id.els_detail_tab_study);
                TbcRadioButton tabButton = (TbcRadioButton) findViewById(checkedId);
                tabButton.setChecked(true);
            }
		}.execute();
	}
	
	/**
	 * 初始化课程详情和目录Tab界面
	 *
	 */
	private void initCourseTabs() {
		final Intent study_tab = new Intent(this, ElsDetailScoActivity.class);
		final Intent intro_tab = new Intent(this, ElsDetailIntroActivity.class);
		final Intent download_tab = new Intent(this, ElsDetailDownloadActivity.class);
		final Intent comment_tab = new Intent(this, ElsCommentActivity.class);
		final TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_STUDY).setIndicator(getString(R.string.els_detail_tab_study),null).setContent(study_tab));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_INTRO).setIndicator(getString(R.string.els_detail_tab_intro),null).setContent(intro_tab));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_COMMENT).setIndicator(getString(R.string.els_course_comment_title),null).setContent(comment_tab));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_DOWNLOAD).setIndicator(getString(R.string.els_detail_tab_download),null).setContent(download_tab));
		final RadioGroup tab = (RadioGroup)findViewById(R.id.els_detail_tab_btn);
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
            	// Recorded before matching, so an unknown id is remembered but leaves the current
            	// tab unchanged.
            	currentCheckedId = checkedId;
                if (checkedId == R.id.els_detail_tab_study) {
                    tabHost.setCurrentTabByTag(TAB_TAG_STUDY);
                } else if (checkedId == R.id.els_detail_tab_intro) {
                    tabHost.setCurrentTabByTag(TAB_TAG_INTRO);
                }else if (checkedId == R.id.els_detail_tab_comment) {
                	tabHost.setCurrentTabByTag(TAB_TAG_COMMENT);
                }else if (checkedId == R.id.els_detail_tab_download) {
                	tabHost.setCurrentTabByTag(TAB_TAG_DOWNLOAD);
                }
            }
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean result = false;
		// Only Back's key-down is consumed and passed to ElsUtils.isSyncStudyRecord; Back's key-up
		// and every other key go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ElsUtils.isSyncStudyRecord(ElsDetailActivity.this);
			result= true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (currentCheckedId == R.id.els_detail_tab_study) {
			// A state flag of 0 marks the course for fetching again; any other value clears the
			// mark.
			if (MyCoursesAdapter.getCourseStateFlag()==0) {
				syncCourseTag=true;
			} else {
				syncCourseTag=false;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Null when initCourseData never ran, e.g. after access was refused.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		syncCourseTag=null;
	}
	
}
