/*
 * Wraps the universal-image-loader singleton to load images into ImageViews, with memory and disk
 * caching on. The loader must be initialized before either loadImg call.
 */
package com.galmetra.android.defaults.mc.file;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 图片的异步加载与缓存（universal-image-loader，由Application初始化）
 */
public class ImageCache {

	private static DisplayImageOptions options(int defaultResId) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		// A defaultResId of 0 means no placeholder drawable is set for loading, an empty URI or a
		// failure.
		if (defaultResId != 0) {
			builder.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
		}
		return builder.build();
	}

	public static void loadImg(String url, ImageView view, int defaultResId) {
		ImageLoader.getInstance().displayImage(url, view, options(defaultResId));
	}

	public static void loadImg(String url, ImageView view, int width, int height) {
		// The target size is clamped to at least 1 by 1, so a width of 0 becomes 1. No placeholder
		// drawable is used, since the options come from options(0).
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options(0),
				new ImageSize(Math.max(width, 1), Math.max(height, 1)), null, null);
	}
}
