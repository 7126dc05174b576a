/*
 * Sets up process-wide state when the app process starts, in a fixed order. It first stores the
 * Application in ApplicationCache.context, which SocketManager.sendBroadcast and
 * ElsDownloadCenter's path builder read later. It then initialises the data layer with
 * R.raw.schema, the app context and activity tracking, and closes the keep-alive timer. Last, it
 * configures the image loader with an unlimited disk cache under the app's image cache path.
 */
package com.galmetra.android.defaults;

import android.app.Application;

import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.uc.ctrl.TimerCtrl;
import com.galmetra.android.defaults.util.AppFilePath;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.storage.ApplicationCache;
import com.galmetra.android.mdl.core.MDLInit;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用启动：全局Context、数据库、服务器地址、当前用户、图片加载
 */
public class DefaultsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationCache.context = this;
		MDLInit.init(this, R.raw.schema);
		ApplicationContext.init(this);
		ActivityUtils.register(this);
		// 新进程没有保活计时器
		TimerCtrl.closeTimer();

		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so an earlier instance is destroyed before
		// init; this way the configuration built below is the one that takes effect.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(AppFilePath.getImageCachePath()))).build());
	}
}
