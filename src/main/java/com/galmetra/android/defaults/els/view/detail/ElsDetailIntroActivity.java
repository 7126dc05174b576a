/*
 * Shows the introduction tab for the course in ElsDetailCtrl.course. The header fields come
 * straight from that in-memory course. The five introduction sections (objectives, outline, orient
 * object, teacher introduction, meaning) are loaded by id from ElsService during init and written
 * as plain text into five TextViews. If the lookup fails or all five are blank, the section
 * container is hidden and a no-introduction notice is shown instead. Otherwise any blank section
 * reads "无". Resume and pause report the page to Umeng in pairs.
 */
package com.galmetra.android.defaults.els.view.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.util.ElsDetailUtil;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ElsDetailIntroActivity extends BaseActivity {
	
	boolean isChooseCourse = false;
	
	//友盟统计需要使用的字段
	private Context mContext = this;
	private String mPageName = getClass().getName();//当前类的名称

	@Override
	public void init() {
		setContentView(R.layout.els_detail_intro);
		initComponents();
		
	}
	
	private void initComponents() {
		initFinishBtn();
		initElsCourseInfo();
		initIntro();
	}
	
	private void initFinishBtn() {
		final View finishBtn = findViewById(R.id.return_btn);
		ElsUtils.initBackBtn(finishBtn, this);
	}

	/**
	 * Fills the same course fields as the download tab's header, but in this screen's own layout
	 * and with the learning deadline hidden rather than set through ElsUtils.initLearnDeadline.
	 */
	private void initElsCourseInfo() {
		ImageView coverImageView = (ImageView) findViewById(R.id.els_course_cover);
		TextView nametTextView = (TextView) findViewById(R.id.els_course_name);
		TextView categraytTextView = (TextView) findViewById(R.id.els_course_categray);
		TextView teacherTextView = (TextView) findViewById(R.id.els_course_teacher);
		TextView periodTextView = (TextView) findViewById(R.id.els_course_study_period);
		TextView scoreTextView = (TextView) findViewById(R.id.els_course_study_score);
		TextView progressTextView = (TextView) findViewById(R.id.els_course_progress);
		TextView deadlineTextView = (TextView) findViewById(R.id.els_learn_deadline);

		String courseImgUrl = ElsDetailCtrl.course.getCoverPath();

		Resources resources = getResources();

		float height = resources.getDimensionPixelSize(R.dimen.els_course_cover_hight);

		float width = resources.getDimensionPixelSize(R.dimen.els_course_cover_width);
		deadlineTextView.setVisibility(View.GONE);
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
		
		ElsDetailUtil.setStepToGetScore(progressTextView, stepToGetScore);
		progressTextView.setVisibility(View.VISIBLE);
		
	}
	
	public void initIntro() {
		
		//当课程简介内容为空时，界面提示。
		final TextView noIntroTextView = (TextView) findViewById(R.id.els_course_detail_no_intro_text);
		//当课程简介内容不为空时，所有webview界面显示。
		final LinearLayout webViewll = (LinearLayout) findViewById(R.id.els_course_info_ll_all_webview);
		
		//获取课程的信息
		ElsCourseInfo info = null;
		try {
			// Runs synchronously inside init. If the service returns null, the log line below
			// throws a NullPointerException, which is caught, so info stays null and the notice
			// path is taken.
			info = ServiceManager.getService(ElsService.class).getCourseById(ElsDetailCtrl.course.getId());
			Log.i("aaaa", "getStepToNextMap" + info.getStepToNextMap());
		} catch (Exception e) {
			LoggerUtils.error("根据课程ID获取课程信息失败", e);
		}		
		// Both a thrown lookup and a null result lead here, so the user sees the same notice
		// either way.
		if (info==null) {
			//获取失败，
			webViewll.setVisibility(View.GONE);
			noIntroTextView.setVisibility(View.VISIBLE);
		}else{
			//获取成功，没有内容的版块显示"无"
			if (StringUtils.isBlank(info.getObjectives()) && StringUtils.isBlank(info.getOutline()) 
					&& StringUtils.isBlank(info.getOrientObj())
					&& StringUtils.isBlank(info.getTeacherIntroduction())
					&& StringUtils.isBlank(info.getMeaning())) {
				//五个版块都为空时，显示无简介提示
				webViewll.setVisibility(View.GONE);
				noIntroTextView.setVisibility(View.VISIBLE);
			} else{
				//五个版块有任意版块不为空时，界面显示正常
				
				if (StringUtils.isBlank(info.getObjectives())) {
					// Placeholders are written into the fetched object itself before it is read
					// back in the calls below.
					info.setObjectives("无");
				}
				if (StringUtils.isBlank(info.getOutline())) {
					info.setOutline("无");
				}
				if (StringUtils.isBlank(info.getOrientObj())) {
					info.setOrientObj("无");
				}
				if (StringUtils.isBlank(info.getTeacherIntroduction())) {
					info.setTeacherIntroduction("无");
				}
				if (StringUtils.isBlank(info.getMeaning())) {
					info.setMeaning("无");
				}
				
				webViewll.setVisibility(View.VISIBLE);
				noIntroTextView.setVisibility(View.GONE);
				
				// Each call targets a distinct view, so their order does not matter.
				initObjectives(info.getObjectives());
				initOutline(info.getOutline());
				initOrientObj(info.getOrientObj());
				initTeacherIntroduction(info.getTeacherIntroduction());
				initMeaning(info.getMeaning());
			}	
		}
	}
	
	private void initMeaning(String meaning) {
		TextView meaningWebView = (TextView) findViewById(R.id.els_course_detail_intro_webview_meaning);
		initWebViewSettingsAndContent(meaningWebView,meaning);
	}
	
	private void initTeacherIntroduction(String teacherintroduction) {
		TextView teacherintroductionWebView = (TextView) findViewById(R.id.els_course_detail_intro_webview_teacherintroduction);
		initWebViewSettingsAndContent(teacherintroductionWebView,teacherintroduction);
	}
	
	private void initOrientObj(String orientobj) {
		TextView orientobjWebView = (TextView) findViewById(R.id.els_course_detail_intro_webview_orientobj);
		initWebViewSettingsAndContent(orientobjWebView,orientobj);
	}
	
	

	private void initOutline(String outline) {
		TextView outlineWebView = (TextView) findViewById(R.id.els_course_detail_intro_webview_outline);
		initWebViewSettingsAndContent(outlineWebView,outline);
	}

	private void initObjectives(String objectives) {
		TextView objectivesWebView = (TextView) findViewById(R.id.els_course_detail_intro_webview_objectives);
		initWebViewSettingsAndContent(objectivesWebView,objectives);
	}
	
	
	/**
	 * 设置简介内容
	 * 
	 * @param introWebView
	 * @param content
	 */
	public void initWebViewSettingsAndContent(TextView introWebView,String content) {
		// A String is set as plain text without HTML parsing, so any markup in the content shows
		// literally.
		introWebView.setText(content);
	}
	
	/**
	 * Returns the UTF-8 URL-encoded form, e.g. "a b" becomes "a+b"; on
	 * UnsupportedEncodingException it returns the empty string.
	 */
	private String fmtString(final String courseIntro) {
		String notice = "";
		try {
			notice= URLEncoder.encode(courseIntro,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		return notice;
	}
	
	@Override
	 public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Paired with onPageEnd and onPause in onPause, so Umeng counts the time between them as
		// time on this page.
		MobclickAgent.onResume(mContext);      //统计时长
	 }
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
}
