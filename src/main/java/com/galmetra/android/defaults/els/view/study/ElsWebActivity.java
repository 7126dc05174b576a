/*
 * Plays a course item in a full-screen WebView, loading the URL passed as the "course_url" intent
 * extra and showing the name of the static sco in the title bar. Each finished page load stamps
 * startStudyTime. Leaving through the exit button or the back key goes through one confirmation
 * dialog, and on confirm a study record is saved only if a page has finished loading. The menu key
 * and the hide button control the title bar, and analytics page timing follows onResume and
 * onPause.
 */
package com.galmetra.android.defaults.els.view.study;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.study.ElsSaveStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.util.test.ElsWebUtils;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.util.DialogUtils;
import com.galmetra.android.mc.comp.button.TbcButton;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ElsWebActivity extends BaseActivity{

	private Context mContext = this;
	private String mPageName = this.getClass().getName();
	
	/**
	 * Static and read in initTitleBar without a null check, so callers must assign it before this
	 * activity initialises.
	 */
	public static ElsSco sco;
	
	WebView scoWeb;
	/**
	 * Epoch milliseconds of the latest finished page; it stays 0 until the first page finishes,
	 * which exitStudy uses to skip saving a record.
	 */
	public long startStudyTime;

	LinearLayout titleLayout;
	
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.els_web_player);
		initComponents();
	}
	
	private void initComponents() {
		initTitleBar();
		initWebview();
	}
	
	public void initTitleBar() {
		TbcButton exitBtn = (TbcButton)findViewById(R.id.els_web_exit_btn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitStudy();
			}
		});
		
		TextView scoName = (TextView)findViewById(R.id.els_web_sco_name);
		scoName.setText(sco.getScoName());
		
		titleLayout = (LinearLayout)findViewById(R.id.els_web_title_layout);
		
		TbcButton hideBtn = (TbcButton)findViewById(R.id.els_web_sco_hide_btn);
		hideBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleLayout.setVisibility(View.GONE);
			}
		});
	}

	private void initWebview() {
	    String webUrl = getIntent().getStringExtra("course_url");
	    scoWeb = (WebView) this.findViewById(R.id.els_sco_web);
	    scoWeb.getSettings().setUseWideViewPort(true);
	    scoWeb.getSettings().setLoadWithOverviewMode(true);
	    scoWeb.loadUrl(webUrl);
	    scoWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
	    scoWeb.getSettings().setJavaScriptEnabled(true);
	    scoWeb.getSettings().setSupportZoom(true);
	    scoWeb.getSettings().setBuiltInZoomControls(true);
	    
	    // Returning false lets the WebView itself load every link, so navigation stays inside this
	    // player.
	    scoWeb.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            return false;
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            // Overwritten on every finished page, including later in-page navigation, so it
	            // holds the time of the most recently loaded page.
	            startStudyTime = new Date().getTime();
	        }
	    });
	    
	    scoWeb.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onReceivedTitle(WebView view, String title) {
	            // A page with exactly this title triggers a short toast, and the title is still
	            // passed on to the superclass either way.
	            if ("浏览器配置检查".equals(title)) {
	                ActivityUtils.showShortMessage("不支持移动端学习");
	            }
	            super.onReceivedTitle(view, title);
	        }
        });
	    
	    // While the WebView has focus, back presses step through its history first; when there is
	    // no history the listener returns false, so the event can reach onKeyDown, which asks to
	    // exit.
	    scoWeb.setOnKeyListener(new View.OnKeyListener(){  
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                boolean bRet = false;  
                if (event.getAction() == KeyEvent.ACTION_DOWN){  
                    if (keyCode == KeyEvent.KEYCODE_BACK){  
                        if(scoWeb.canGoBack()){  
                            scoWeb.goBack();  
                            bRet = true;  
                        }
                    }
                }
                return bRet;
            }     
        });
	    
	    // Shows a long hint when ElsWebUtils.decideSWFexist returns true for the course URL.
	    if(ElsWebUtils.decideSWFexist(webUrl)){
	    	ActivityUtils.showLongMessage(ResourcesUtils.getString(R.string.els_web_swf_hint));
	    }
	}
	
	protected void saveStudyRecord() {
		new ElsSaveStudyRecord().saveWebStudyRecord(this);
	}
	
	private void exitStudy() {
		DialogUtils.showConfirmDialog(ElsWebActivity.this, new DialogUtils.Operation() {
			@Override
			public void positive() {
				// A zero value means no page ever finished loading, so nothing is recorded, but
				// the activity still finishes.
				if(startStudyTime > 0){
					saveStudyRecord();
				}
				ElsWebActivity.this.finish();
			}
			@Override
			public void negative() {
			}
		}, "退出", "确定要返回吗？");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键时确认是否退出学习
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitStudy();
			return true;
		}
		// 按下菜单键时切换标题栏的显示与隐藏
		if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The menu key toggles the bar between VISIBLE and GONE and then still passes the
			// event to the superclass, unlike the back key, which is consumed.
			titleLayout.setVisibility(titleLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Destroys the WebView before the superclass teardown runs.
		scoWeb.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // Pairing page start and end calls in onResume and onPause lets the analytics library time
        // how long this page stays in the foreground.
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
