/*
 * Shows a course page from the "detail_url" extra in a WebView, titled with the "courseName"
 * extra. init binds the title and the full-screen video container before configuring the WebView
 * through TmcWebViewSetingUtil and loading the URL, since the container is passed into that setup.
 * The util hands back its chrome client and reports whether a full-screen view is showing; while
 * one is, the navigation bar is hidden and Back closes that view instead of navigating.
 */
package com.galmetra.android.defaults.tmc.view;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.common.view.TbcWebView;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.tmc.util.TmcWebViewSetingUtil;
import com.galmetra.android.mc.character.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 微课webview  activity
 */
public class TmcWebviewActivity extends BaseActivity{
	
	private WebView webView ;
	private String url;
	private String title ;
	private boolean isExistView = false;
    private TextView titleTv ;
    private TmcWebViewSetingUtil.FullScreenWebChromeClient webchromeclient;
    private FrameLayout videoview;
    //当前页面上下文
  	private Context  mContext = this;
  	/**当前页面名称*/
  	private String mPageName = this.getClass().getName();  
	
	@Override
	public void init() {
		setContentView(R.layout.tmc_webview_activity);
		initData();
		initComponents();
	}
	
	private void initData(){
		Intent intent = this.getIntent();
		url = intent.getStringExtra("detail_url");
		title =intent.getStringExtra("courseName");
		System.out.println("==tmc=url==="+url);
	}

	private void initComponents(){
		initFinishBtn(R.id.return_btn);
		initTitle();
		// initVideoView must come first, because setWebView passes videoview to the util.
		initVideoView();
		initWebview();
	}
	
	private void initVideoView(){
		videoview = (FrameLayout) findViewById(R.id.tmc_video_view);
	}
	
	private void initWebview(){
		webView = (TbcWebView) findViewById(R.id.tmc_webview);
		// Settings are applied before loadUrl so the first page loads with them.
		setWebView();
		webView.loadUrl(url);
	}
	
	private void setWebView(){
		TmcWebViewSetingUtil.setWebView(this, webView, videoview, new TmcWebViewSetingUtil.WebChromeListener() {
			
			@Override
			public void returnWebChromeClient(TmcWebViewSetingUtil.FullScreenWebChromeClient chromeclient) {
				webchromeclient = chromeclient;
			}
			
			@Override
			public void outTitle(final String title) {
			}
			
			@Override
			public void isExistView(boolean exsit) {
				// Called by the util when a full-screen view appears or goes away; the same flag
				// steers onKeyDown.
				isExistView = exsit;
				setNavigationLayout();
			}
		});
	}
	
	private void setNavigationLayout(){
		RelativeLayout navigation_layout = (RelativeLayout)findViewById(R.id.tmc_navigation_layout);
		if(isExistView){
			navigation_layout.setVisibility(View.GONE);
		}else{
			navigation_layout.setVisibility(View.VISIBLE);
		}
	}
	private void initTitle(){
		titleTv =(TextView)findViewById(R.id.tmc_webview_title);
		titleTv.setText(title);
	}
	
	private void updateTitle(String title){
		if(StringUtils.isNotEmpty(title)){
			titleTv.setText(title);
		}
	}
	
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

	//退出全屏视图
	private void hideCustomView() {
		// webchromeclient is the client the util handed back through returnWebChromeClient, and
		// this is only reached while isExistView is true.
		webchromeclient.onHideCustomView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back事件
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(isExistView){
					hideCustomView();
				}else{
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						// With no history left, blanking the page and pausing the WebView stop its
						// content before the activity closes.
						webView.loadUrl("about:blank");
						webView.onPause();
						this.finish();
					}
				}
			}	
			// Back is always consumed here, so the base class never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
		
	}
	
	

}
