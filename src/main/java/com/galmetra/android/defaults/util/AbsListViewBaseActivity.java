/*
 * Base page for lists that show images: it gives subclasses a list view field and the shared
 * Universal Image Loader instance.
 */
package com.galmetra.android.defaults.util;

import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表中显示图片的页面基类
 */
public class AbsListViewBaseActivity extends BaseActivity {

	protected TbcListView listView;
	/**
	 * The singleton must be initialised with a configuration before it can display images.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 列表的滚动监听由TbcListView自己负责分页，这里不替换它
	 */
	protected void applyScrollListener() {
	}
}
