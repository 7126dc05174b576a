/*
 * A plain WebView subclass that exposes only the constructor used when it is inflated from a
 * layout.
 */
package com.galmetra.android.defaults.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 应用的 WebView（微课页面用）
 */
public class TbcWebView extends WebView {

	public TbcWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
