/*
 * Loads the Intent's "url" extra in a WebView with JavaScript enabled, keeps link navigation
 * inside the view and copies each page title into the header. Back steps through the WebView
 * history before closing the screen.
 */
package com.galmetra.android.defaults.tam.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseActivity;

/**
 * 应用内网页：显示 Intent 中 "url" 的页面，标题取页面标题
 */
public class TamWebViewActivity extends BaseActivity {

	WebView webView;

	@Override
	public void init() {
		setContentView(R.layout.home_web_view);
		initFinishBtn(R.id.home_web_back_btn);
		final TextView titleView = (TextView) findViewById(R.id.home_web_title);
		webView = (WebView) findViewById(R.id.home_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes clicked links load in this WebView instead of being handed
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
