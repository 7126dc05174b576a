/*
 * Starts ServerTestSupport's server, runs the app in Robolectric from the launch page, and follows
 * each activity it starts until nothing new happens. It then draws the page on top to
 * target/screen.png. When start.user is set, it also fills in and submits the login form once,
 * using start.password or 123456. It stops after 20 seconds, or after 3 seconds with no new page
 * or login.
 */
package com.galmetra.android.defaults;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.galmetra.android.defaults.uc.view.LoginActivity;
import com.galmetra.android.defaults.uc.view.WelcomeActivity;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 启动命令（不是测试）：替身服务器 + 启动页，跟随打开的页面直到稳定，把显示的页面画到 target/screen.png。
 * mvn -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.user=student1 -Dstart.password=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ServerTestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		String user = System.getProperty("start.user");
		if (user != null) {
			// 跳过首次安装的帮助页，直接到登录页
			SharedPreferenceUtils.setMemory("IS_SHOW_HELP_ACTIVITY", 0);
		}
		// Falls back to an explicit launcher intent for WelcomeActivity when the package manager
		// has no launch intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
		}
		List<Activity> started = new ArrayList<Activity>();
		// setup takes the activity through create, start and resume, as a real launch would.
		started.add(Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get());
		long end = System.currentTimeMillis() + 20000;
		long quietSince = System.currentTimeMillis();
		// Example: if a new page opens every second, the loop runs to the 20-second cap; once 3
		// quiet seconds pass, it stops early.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
			// idleFor advances the main looper's clock and runs its due tasks, while the real
			// sleep gives background threads time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			// Each started intent is taken off Robolectric's queue once and built as the activity
			// class it names.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				started.add(Robolectric.buildActivity(type, next).setup().get());
				quietSince = System.currentTimeMillis();
			}
			Activity showing = showing(started);
			if (user != null && showing instanceof LoginActivity) {
				login(showing, user, System.getProperty("start.password", "123456"));
				// Cleared so the login form is submitted only once.
				user = null;
				quietSince = System.currentTimeMillis();
			}
		}
		Activity showing = showing(started);
		File png = new File(System.getProperty("user.dir"), "target/screen.png");
		render(showing, png);
		System.out.println("SHOWING: " + showing.getClass().getName() + " (picture: " + png + ")");
	}

	/** 最后打开且未关闭的页面 */
	private static Activity showing(List<Activity> started) {
		// Stops before index 0, so the launch page is returned as a fallback even if it is
		// finishing.
		for (int i = started.size() - 1; i > 0; i--) {
			if (!started.get(i).isFinishing()) {
				return started.get(i);
			}
		}
		return started.get(0);
	}

	private static void login(Activity activity, String user, String password) {
		((TextView) activity.findViewById(R.id.login_loginName)).setText(user);
		((TextView) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_login_btn).performClick();
	}

	private static void render(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// With the xhdpi qualifier (density 2), 360 by 640 dp gives a 720 by 1280 pixel picture.
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
