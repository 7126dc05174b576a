/*
 * Shows the lecture web page of the sco held in the static sco field, which must be set before
 * this activity starts because init reads it at once. init sets the layout, fills the header and
 * loads the page. When the page finishes loading, the WebViewClient stamps startStudyTime. The
 * exit button and the back key save a study record only once that stamp is above zero, and then
 * finish. onResume and onPause report the page to Umeng analytics under the full class name.
 */
package com.galmetra.android.defaults.els.view.study;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.study.ElsSaveStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.button.TbcButton;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 定义讲义界面变量和各控件的事件方法
 */
public class ElsLectureActivity extends BaseActivity
{

	/**
	 * Set from outside before the activity opens; initHeader and loadLecture dereference it
	 * without a null check.
	 */
	public static ElsSco sco;

	@Override
	public void init()
	{
		setContentView(R.layout.els_lecture);
		initHeader();
		loadLecture();
	}

	protected void initHeader()
	{
		TextView titleText = (TextView) findViewById(R.id.els_course_sco_name);
		titleText.setText(sco.getScoName());

		TbcButton exitBtn = (TbcButton) findViewById(R.id.els_sco_exit_btn);
		exitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 退出学习,在finish()方法之前需要先保存学习记录
				if (startStudyTime > 0)
				{
					saveStudyRecord();
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 退出讲义
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (startStudyTime > 0)
			{
				saveStudyRecord();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	protected void loadLecture()
	{
		WebView lectureView = (WebView) findViewById(R.id.els_sco_lecture);

		// The tag holds the URL already loaded into this WebView; null means the view has not been
		// set up yet, so the one-time settings below run only on the first call.
		String currentLecture = (String) lectureView.getTag();
		if (currentLecture == null)
		{
			WebSettings settings = lectureView.getSettings();
			settings.setMinimumFontSize(18);
			settings.setAppCacheEnabled(false);
			settings.setJavaScriptEnabled(true);

			// The layout's background shows through the page.
			lectureView.setBackgroundColor(Color.TRANSPARENT);
		}
		// 已加载同一讲义时不再重复加载网页
		if (StringUtils.isNotEmpty(sco.getLectureUrl()) && !sco.getLectureUrl().equals(currentLecture))
		{
			lectureView.setTag(sco.getLectureUrl());
			lectureView.loadUrl(sco.getLectureUrl());
		}

		lectureView.getSettings().setUseWideViewPort(true);
		// 设置显示缩放按钮
		lectureView.getSettings().setBuiltInZoomControls(true);
		// 支持缩放
		lectureView.getSettings().setSupportZoom(true);
		// 扩大比例的缩放
		lectureView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 自适应屏幕
		lectureView.getSettings().setLoadWithOverviewMode(true);
		lectureView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Each finished page load resets the start time to now, including later
				// navigations inside the view.
				super.onPageFinished(view, url);
				// 网页加载完成后记录开始学习的时间
				startStudyTime = new Date().getTime();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}
		});

	}

	protected void saveStudyRecord()
	{
		// Hands this activity to ElsSaveStudyRecord; both callers check startStudyTime first.
		new ElsSaveStudyRecord().saveLectureStudyRecord(this);
	}

	/**
	 * Used only by the analytics calls in onResume and onPause.
	 */
	private Context mContext = this;
	private String mPageName = this.getClass().getName();

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	public long startStudyTime;
	private TextView nameText1;
	private TextView nameText2;
	private TextView nameText3;
	private TextView nameText4;
	private TextView nameText5;
	private TextView employee1;
	private TextView employee2;
	private TextView employee3;
	private TextView employee4;
	private TextView employee5;

	private String studyLogId;
}
