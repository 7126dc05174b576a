package com.galmetra.android.defaults.tam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.me.view.MeCropImageActivity;
import com.galmetra.android.defaults.tam.util.wheel.WheelView;
import com.galmetra.android.defaults.util.comp.FlatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * J20：推广 ACTIVITY 打开活动详情 -> 发起签到（滚轮分钟、积分、拍照框、发布）、拍照并裁剪
 */
@RunWith(RobolectricTestRunner.class)
public class TamActivityJobTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void detailLaunchesSignInAndTakesPhoto() throws Exception {
		TamActivityDetailActivity detail = openDetail("a1");
		waitFor(() -> detail.findViewById(R.id.tam_detail_actions).getVisibility() == View.VISIBLE);
		assertEquals("新员工入职培训", text(detail, R.id.tam_detail_name));
		assertEquals("地点：总部大楼 3 楼培训室", text(detail, R.id.tam_detail_place));
		assertTrue(text(detail, R.id.tam_detail_time).startsWith("时间：2026-06-15 "));

		// 发起签到：滚轮上滑两格 15 分钟，积分 3，需要拍照，确认发布
		detail.findViewById(R.id.tam_detail_launch_sign).performClick();
		Intent signIntent = shadowOf(detail).getNextStartedActivity();
		TamLaunchSignActivity sign = Robolectric.buildActivity(TamLaunchSignActivity.class, signIntent).setup().get();
		drag((WheelView) sign.findViewById(R.id.tam_wheelView), -2);
		((SeekBar) sign.findViewById(R.id.tam_integral_seekbar)).setProgress(3);
		assertEquals("3 分", text(sign, R.id.tam_integral_score));
		sign.findViewById(R.id.tam_launch_sign_checkbox).performClick();
		long published = System.currentTimeMillis();
		publish(sign);
		waitFor(() -> sign.isFinishing());
		Intent signResult = shadowOf(sign).getResultIntent();
		assertEquals("s1", signResult.getStringExtra("materialId"));
		// 有效时间：发布时刻加滚轮选的 15 分钟
		long effective = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(signResult.getStringExtra("signEffectTime")).getTime();
		assertTrue(Math.abs(effective - (published + 15 * 60000L)) <= 60000L);
		shadowOf(detail).receiveResult(signIntent, Activity.RESULT_OK, signResult);
		assertEquals("签到已发布，签到号 s1，有效至 " + signResult.getStringExtra("signEffectTime"), text(detail, R.id.tam_detail_sign_info));

		// 拍照：Robolectric 的相机代替设备相机，拍下、使用照片、裁剪，照片回到详情页
		detail.findViewById(R.id.tam_detail_take_photo).performClick();
		Intent cameraIntent = shadowOf(detail).getNextStartedActivity();
		TamCameraActivity camera = openCamera(cameraIntent);
		camera.findViewById(R.id.tam_camera_ok).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.tam_image_use).getVisibility());
		camera.findViewById(R.id.tam_image_use).performClick();
		Intent cropIntent = shadowOf(camera).getNextStartedActivity();
		String path = cropIntent.getStringExtra("MODIFY_PORTRAIT");
		assertTrue(new File(path).isFile());
		MeCropImageActivity crop = Robolectric.buildActivity(MeCropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.me_crop_ok).performClick();
		assertTrue(crop.isFinishing());
		shadowOf(camera).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertTrue(camera.isFinishing());
		assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra("MODIFY_PORTRAIT"));
		shadowOf(detail).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		ImageView photo = (ImageView) detail.findViewById(R.id.tam_detail_photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void activityTheUserMayNotSeeShowsMessage() throws Exception {
		TamActivityDetailActivity detail = openDetail("a2");
		waitFor(() -> detail.findViewById(R.id.tam_detail_message).getVisibility() == View.VISIBLE);
		assertEquals("您无权查看该活动", text(detail, R.id.tam_detail_message));
		assertEquals(View.GONE, detail.findViewById(R.id.tam_detail_actions).getVisibility());
	}

	@Test
	public void wheelStepsThroughMinutesAndWrapsAround() {
		WheelView wheel = (WheelView) openSign().findViewById(R.id.tam_wheelView);
		// 三行：上一项、选中项（居中）、下一项；首项之前接末项
		assertEquals("120 分钟", ((TextView) wheel.getChildAt(0)).getText().toString());
		assertEquals("5 分钟", ((TextView) wheel.getChildAt(1)).getText().toString());
		drag(wheel, -1);
		assertEquals(1, wheel.getSelectedItemPosition());
		assertEquals("10 分钟", ((TextView) wheel.getChildAt(1)).getText().toString());
		drag(wheel, 2);
		assertEquals(8, wheel.getSelectedItemPosition());
		assertEquals("120 分钟", ((TextView) wheel.getChildAt(1)).getText().toString());
		assertEquals("5 分钟", ((TextView) wheel.getChildAt(2)).getText().toString());
	}

	@Test
	public void refusedPublishShowsServerCause() throws Exception {
		TamLaunchSignActivity first = openSign();
		publish(first);
		waitFor(() -> first.isFinishing());
		// 同一活动已有进行中的签到：服务端拒绝，提示框显示原因
		publish(openSign());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FlatDialog);
		assertEquals("该活动已有进行中的签到", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uc_dialog_message)).getText().toString());
	}

	@Test
	public void pictureSizeFollowsSupportedSizes() {
		Camera.Parameters params = Camera.open(0).getParameters();
		TamCameraActivity camera = openCamera(new Intent());
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView);
		int width = camera.getWindowManager().getDefaultDisplay().getWidth();
		// 与屏幕同宽者优先；否则降序取首项，升序取末项；不多于两项取首项
		String[][] cases = { { "100x50," + width + "x" + (width * 3 / 4) + ",2000x1500", width + "x" + (width * 3 / 4) },
				{ "4000x3000,3000x2000,1600x1200", "4000x3000" }, { "641x480,801x600,1025x768", "1025x768" },
				{ "1025x768,801x600", "1025x768" } };
		for (String[] c : cases) {
			params.set("picture-size-values", c[0]);
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceChanged(surface.getHolder(), 0, width, 400);
			}
			Camera.Size size = params.getPictureSize();
			assertEquals(c[1], size.width + "x" + size.height);
		}
	}

	private static TamActivityDetailActivity openDetail(String activityId) {
		Intent intent = new Intent().putExtra("activityId", activityId).putExtra("need_authority", true).putExtra("is_extension", true);
		return Robolectric.buildActivity(TamActivityDetailActivity.class, intent).setup().get();
	}

	private static TamLaunchSignActivity openSign() {
		return Robolectric.buildActivity(TamLaunchSignActivity.class, new Intent().putExtra("activityId", "a1")).setup().get();
	}

	/** 相机页面，并让预览面创建（打开相机） */
	private static TamCameraActivity openCamera(Intent intent) {
		TamCameraActivity camera = Robolectric.buildActivity(TamCameraActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), 0, 320, 480);
		}
		return camera;
	}

	/** 在滚轮上拖动 rows 行（负数为向上） */
	private static void drag(WheelView wheel, int rows) {
		float step = 40 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 + rows * step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 + rows * step, 0));
	}

	private static void publish(TamLaunchSignActivity sign) {
		sign.findViewById(R.id.tam_launch_sign_release).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定发布签到？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
