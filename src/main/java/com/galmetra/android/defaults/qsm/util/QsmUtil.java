/*
 * Opens a survey page in the in-app web view by passing the page's server address under the "url"
 * extra, which TamWebViewActivity loads.
 */
package com.galmetra.android.defaults.qsm.util;

import android.app.Activity;
import android.content.Intent;

import com.galmetra.android.defaults.tam.view.TamWebViewActivity;
import com.galmetra.paas.sdk.util.SdkContext;

public class QsmUtil {

	/**
	 * 打开问卷页面（服务器的 page/survey 页面）
	 */
	public void openQsmPrepareById(Activity activity, String surveyId) {
		Intent intent = new Intent(activity, TamWebViewActivity.class);
		// The id is joined in as given, with no encoding. For example, id "s1" gives openServerUrl
		// + "page/survey?id=s1", so openServerUrl is expected to end with "/".
		intent.putExtra("url", SdkContext.openServerUrl + "page/survey?id=" + surveyId);
		activity.startActivity(intent);
	}
}
