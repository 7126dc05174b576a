/*
 * Shows one micro course's title, cover image and HTML description, and can let the user select
 * the course and open it. init sets the layout, then initInfo reads the course and the summary
 * flag from the intent and builds the image options, and only then do the other init helpers read
 * timeMicroCourse to fill the views. Tapping the enter button runs a background task that selects
 * the course for three months from now; on success the course is opened and this screen closes
 * once that reports done, and on failure a dialog is shown.
 */
package com.galmetra.android.defaults.tmc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.async.ProgressAsyncTask;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.model.service.TmcService;
import com.galmetra.android.defaults.tmc.util.TmcConstants;
import com.galmetra.android.defaults.tmc.util.TmcGetCourseInfoUtil;
import com.galmetra.android.defaults.util.comp.TmcCourseSynopsisDialog;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * 简介、列表公用到的页面
 * 		显示【课程详情描述】、【封面】  注：isSummary = true 时隐藏 【选课并进入】按钮
 */
public class TmcCourseSynopsisActivity extends BaseActivity{

	//当前页面上下文
	private Context  mContext = this;
	/**当前页面名称*/
	private String mPageName = this.getClass().getName();  
	// Timemicrocourse 对象
	private TimeMicroCourse timeMicroCourse;
	private WebView wb ;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	// isSummary 指在简介、列表公用到的页面时，当isSummary = true 代表【选课并进入】按钮隐藏
	private boolean isSummary = false ;
	
	@Override
	public void onResume() {
		super.onResume();
		//UMENG统计--activity开始
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(mContext);
	}

	@Override 
	public void onPause() { 
		super.onPause(); 
		//UMENG统计-- activity销毁
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(mContext);
	}	
	
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.tmc_course_synopsis);
		// initInfo must run before initComponents, because the helpers dereference timeMicroCourse
		// and options, which stay null until it has run.
		initInfo();
		initComponents();
	}
	
	/**
	 * 初始化控件
	 */
	private void initComponents() {
		initFinishBtn(R.id.tmc_course_detail_return_btn);
		initTitle();
		initCover();
		initWebView();
		initEnterBtn();
	}
	
	private void initInfo(){
		Intent intent = getIntent();
		// Timemicrocourse
		timeMicroCourse = intent.getParcelableExtra("TimeMicroCourse");

		// isSummary
		isSummary = intent.getBooleanExtra(TmcConstants.COURSE_SUMMARY , false);
		
		// Stub, empty-URL and failed loads all show the same placeholder drawable, and loaded
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tmc_course_synopsis_empty)
				.showImageForEmptyUri(R.drawable.tmc_course_synopsis_empty)
				.showImageOnFail(R.drawable.tmc_course_synopsis_empty).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer())
				.build();
	}
	
	private void initTitle() {
		TextView title = (TextView)findViewById(R.id.tmc_course_first_title);
		title.setText(timeMicroCourse.getCourseTitle());
	}
	
	// 加载封面
	private void initCover(){
		
	   ImageView cover = (ImageView) findViewById(R.id.tmc_course_synopsis_cover);		
	   String url = timeMicroCourse.getCoverImgUrl();
	   // A null or empty cover URL shows the placeholder through showImageForEmptyUri from
	   // initInfo.
	   loader.displayImage(url, cover, options);
	}
	
	// 加载概要
	private void initWebView(){
		
		wb = (WebView) findViewById(R.id.tmc_course_synopsis_detail_words_web);
		String instrution = timeMicroCourse.getInstruction();
		
		// The layout background shows behind the text.
		wb.setBackgroundColor(Color.TRANSPARENT);
		wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// With an empty or missing description nothing is loaded, so the transparent WebView
		// leaves the layout background visible.
		if (StringUtils.isNotEmpty(instrution)) {
			// Loaded as text with its charset, so '%' and '#' in the HTML stay as they are.
			wb.loadDataWithBaseURL(null, instrution, "text/html", "UTF-8", null);
		}
	}
	
	// 【选课并进入】按钮
	private void initEnterBtn(){

		Button enter = (Button) findViewById(R.id.tmc_course_synopsis_enter);
		
		// In summary mode the button is GONE, so it takes no space and cannot be tapped, even
		// though the listener below is still attached.
		if(isSummary){
			enter.setVisibility(View.GONE);
		}else{
		    enter.setVisibility(View.VISIBLE);
		}
		
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				new SelectCourseAndEnterAsyncTask(TmcCourseSynopsisActivity.this).execute();
			}
		});
	}
	
	// 选课并阅读
	private class SelectCourseAndEnterAsyncTask extends ProgressAsyncTask<Void, Void, Boolean>{

		public SelectCourseAndEnterAsyncTask(Activity activity) {
			super(activity);
		}

		protected Boolean doInBackground(Void... params) {
			boolean operation = true;
			
			//先选课再观看，默认3个月
			Date startStudyTime = new Date();
			// The study period runs from now to three calendar months later; Calendar clamps the
			// day, so 31 January gives 30 April.
			Calendar calendar = Calendar.getInstance();
	        calendar.setTime(startStudyTime);
	        calendar.add(Calendar.MONTH, 3);
	        Date endStudyTime = calendar.getTime();
			// Any exception from the service lookup or the selection call is logged and turned
			// into false, which sends onPostExecute to the failure dialog.
			try {
				TmcService service = ServiceManager.getService(TmcService.class);
				service.selectMicroCourse(timeMicroCourse.getId(),startStudyTime , endStudyTime);
			} catch (Exception e) {
				LoggerUtils.error(e);
				operation = false;
			}

			return operation;
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// Records in the shared static TmcConstants.ENTRANCE_TYPE that the course was
				// entered from here, before the course info is loaded.
				TmcConstants.ENTRANCE_TYPE = "course_centre";
				//“进入学习”进入并打开课程后关闭此活动界面
				TmcGetCourseInfoUtil.getCourseInfo(TmcCourseSynopsisActivity.this, timeMicroCourse.getId(),new TmcGetCourseInfoUtil.LoadEnd() {
					
					@Override
					public void isFinish(Boolean end) {
						// The screen stays open if loading reports false.
						if(end){
							finish();
						}
					}
				});
				
			}else{
			   TmcCourseSynopsisDialog dialog = new TmcCourseSynopsisDialog(TmcCourseSynopsisActivity.this);
			   dialog.show();
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// wb is null if init never reached initWebView.
		if (wb != null) {
			wb.destroy();
		}
	}
	
}
