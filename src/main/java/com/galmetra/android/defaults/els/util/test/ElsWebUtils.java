/*
 * Checks a web course URL for a ".swf" substring, ignoring case; a null URL gives false.
 */
package com.galmetra.android.defaults.els.util.test;

/**
 * 网页课程工具
 */
public class ElsWebUtils {

	/**
	 * 网页课程地址是否指向Flash（swf）内容
	 */
	public static boolean decideSWFexist(String webUrl) {
		return webUrl != null && webUrl.toLowerCase().contains(".swf");
	}
}
