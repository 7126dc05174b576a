/*
 * Prepares a course WebView: JavaScript on, navigation kept inside the view, and a chrome client
 * that moves HTML5 fullscreen video into a separate container. setWebView builds the
 * FullScreenWebChromeClient and hands it back through WebChromeListener, which also receives page
 * titles and fullscreen on/off changes, so the caller can end fullscreen itself by calling
 * onHideCustomView.
 */
package com.galmetra.android.defaults.tmc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 微课 WebView 设置：页面在本 WebView 内打开，HTML5 视频可在 videoContainer 中全屏播放。
 */
public class TmcWebViewSetingUtil {

	public interface WebChromeListener {
		void returnWebChromeClient(FullScreenWebChromeClient chromeClient);

		void outTitle(String title);

		/** true：正在全屏显示视频 */
		void isExistView(boolean exist);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void setWebView(Activity activity, WebView webView, FrameLayout videoContainer, WebChromeListener listener) {
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links load in this WebView rather than in an outside
		// browser.
		webView.setWebViewClient(new WebViewClient());
		FullScreenWebChromeClient client = new FullScreenWebChromeClient(webView, videoContainer, listener);
		webView.setWebChromeClient(client);
		listener.returnWebChromeClient(client);
	}

	public static class FullScreenWebChromeClient extends WebChromeClient {

		private WebView webView;
		private FrameLayout videoContainer;
		private WebChromeListener listener;
		private View customView;
		private CustomViewCallback callback;

		FullScreenWebChromeClient(WebView webView, FrameLayout videoContainer, WebChromeListener listener) {
			this.webView = webView;
			this.videoContainer = videoContainer;
			this.listener = listener;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one fullscreen view is allowed at a time; a second request is declined at once
			// through its own callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			customView = view;
			this.callback = callback;
			videoContainer.addView(view);
			videoContainer.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			listener.isExistView(true);
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			// Reverses the show step, then tells the player its view is gone so it can leave
			// fullscreen; if nothing is shown, the call does nothing.
			videoContainer.removeView(customView);
			videoContainer.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			customView = null;
			callback.onCustomViewHidden();
			listener.isExistView(false);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			listener.outTitle(title);
		}
	}
}
