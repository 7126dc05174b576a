/*
 * Robolectric tests that drive the activity detail page through launching a sign-in, taking and
 * cropping a photo and being refused by the server. They also check the wrap-around of the sign-in
 * minute wheel and the camera page's choice of picture size. Robolectric does not chain activities
 * here: each test reads the intent a click started, builds that activity from it, and passes
 * results back itself with receiveResult. setUp logs in as student1 and registers a camera at
 * index 0, which openCamera and Camera.open(0) rely on. surface fires the preview's SurfaceHolder
 * callbacks by hand, and drag turns the wheel with raw touch events.
 */
package com.galmetra.android.defaults.tam.view;

import static com.galmetra.android.defaults.ems.view.EmsExamJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 推广 ACTIVITY 的活动详情 -> 发起签到（滚轮分钟、积分、拍照框、发布）、拍照并裁剪；服务端拒绝；滚轮与照片尺寸规则
 */
@RunWith(RobolectricTestRunner.class)
public class TamActivityJobTest {

	/**
	 * Runs before each test, so every test starts logged in with one camera available; the first
	 * test clears the camera list partway through.
	 */
	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
		// A new CameraInfo has facing 0, which is CAMERA_FACING_BACK.
		Camera.CameraInfo back = new Camera.CameraInfo();
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void detailLaunchesSignInAndTakesPhoto() throws Exception {
		TamActivityDetailActivity detail = openDetail("a1");
		// Loading is asynchronous, so the test waits for the action row to appear and treats that
		// as the detail being loaded.
		waitFor(() -> detail.findViewById(R.id.tam_detail_actions).getVisibility() == View.VISIBLE);
		assertEquals("地点：总部大楼 3 楼培训室", text(detail, R.id.tam_detail_place));

		// 滚轮上滑两格为15分钟，积分3，需要拍照，确认发布；返回签到号和有效时间（发布时刻加15分钟）
		detail.findViewById(R.id.tam_detail_launch_sign).performClick();
		// The click only records the intent; the sign page is built from it so it receives the
		// same extras, including the activity id.
		Intent signIntent = shadowOf(detail).getNextStartedActivity();
		TamLaunchSignActivity sign = Robolectric.buildActivity(TamLaunchSignActivity.class, signIntent).setup().get();
		// Minus two rows drags upward by two rows, which the comment above expects to give 15
		// minutes.
		drag((WheelView) sign.findViewById(R.id.tam_wheelView), -2);
		((SeekBar) sign.findViewById(R.id.tam_integral_seekbar)).setProgress(3);
		sign.findViewById(R.id.tam_launch_sign_checkbox).performClick();
		// Taken just before publishing, so the effective time should be this moment plus 15
		// minutes.
		long published = System.currentTimeMillis();
		publish(sign);
		waitFor(() -> sign.isFinishing());
		Intent signResult = shadowOf(sign).getResultIntent();
		String until = signResult.getStringExtra("signEffectTime");
		// The text has no seconds, so parsing truncates to the minute. If publishing happens at
		// 10:00:40, "10:15" parses to 10:15:00, 40 s short of published plus 15 minutes, and the
		// one-minute tolerance below absorbs that.
		long effective = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(until).getTime();
		assertTrue(Math.abs(effective - published - 15 * 60000L) <= 60000L);
		// Hands the sign page's result to the detail page as if the sign page had returned
		// RESULT_OK.
		shadowOf(detail).receiveResult(signIntent, Activity.RESULT_OK, signResult);
		assertEquals("签到已发布，签到号 s1，有效至 " + until, text(detail, R.id.tam_detail_sign_info));

		// 拍照（Robolectric 的相机）-> 使用照片 -> 裁剪 -> 照片回到详情页
		detail.findViewById(R.id.tam_detail_take_photo).performClick();
		Intent cameraIntent = shadowOf(detail).getNextStartedActivity();
		// openCamera also fires the surface callbacks, so the camera is open before the buttons
		// are clicked.
		TamCameraActivity camera = openCamera(cameraIntent);
		camera.findViewById(R.id.tam_camera_ok).performClick();
		camera.findViewById(R.id.tam_image_use).performClick();
		Intent cropIntent = shadowOf(camera).getNextStartedActivity();
		MeCropImageActivity crop = Robolectric.buildActivity(MeCropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.me_crop_ok).performClick();
		// The crop result goes to the camera page first; the camera page then sets its own result,
		// which is forwarded to the detail page below.
		shadowOf(camera).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// The camera page must pass on the same MODIFY_PORTRAIT value it gave the crop page.
		assertEquals(cropIntent.getStringExtra("MODIFY_PORTRAIT"), shadowOf(camera).getResultIntent().getStringExtra("MODIFY_PORTRAIT"));
		shadowOf(detail).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		assertNotNull(((ImageView) detail.findViewById(R.id.tam_detail_photo)).getDrawable());

		// 没有可用的相机：提示，不能拍照
		ShadowCamera.clearCameraInfo();
		// With the camera list cleared, opening the camera page must toast and hide the capture
		// button rather than fail.
		TamCameraActivity none = openCamera(new Intent());
		assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, none.findViewById(R.id.tam_camera_ok).getVisibility());
	}

	@Test
	public void refusalsShowTheServerCause() throws Exception {
		// Activity a2 is one the user may not see, so the page shows a message instead of its
		// actions.
		TamActivityDetailActivity hidden = openDetail("a2");
		waitFor(() -> hidden.findViewById(R.id.tam_detail_message).getVisibility() == View.VISIBLE);
		assertEquals("您无权查看该活动", text(hidden, R.id.tam_detail_message));
		// The first publish for a1 succeeds and closes the page; the second, on a fresh page for
		// the same activity, must be refused with a FlatDialog carrying the server's reason.
		TamLaunchSignActivity first = openSign();
		publish(first);
		waitFor(() -> first.isFinishing());
		publish(openSign());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FlatDialog);
		assertEquals("该活动已有进行中的签到", text(ShadowDialog.getLatestDialog().findViewById(R.id.uc_dialog_message)));
	}

	@Test
	public void wheelMinutesWrapAndPictureSizeFollowsSupportedSizes() {
		WheelView wheel = (WheelView) openSign().findViewById(R.id.tam_wheelView);
		// 三行：上一项、选中项、下一项；首尾相接
		assertEquals("120 分钟", text(wheel.getChildAt(0)));
		// Dragging one row down selects the previous item. Before the drag, the row above the
		// selection shows "120 分钟", so the list wraps; after it, 120 is the middle row and "5 分钟"
		// wraps round below it.
		drag(wheel, 1);
		assertEquals("120 分钟", text(wheel.getChildAt(1)));
		assertEquals("5 分钟", text(wheel.getChildAt(2)));

		// The loop reads the chosen picture size back from this object after the activity has
		// applied it, so it relies on it being the same parameters the activity's camera uses.
		Camera.Parameters params = Camera.open(0).getParameters();
		TamCameraActivity camera = openCamera(new Intent());
		int width = camera.getWindowManager().getDefaultDisplay().getWidth();
		// 与屏幕同宽者优先；否则降序取首项，升序取末项；不多于两项取首项
		String[][] cases = { { "100x50," + width + "x480,2000x1500", width + "x480" }, { "4000x3000,3000x2000,1600x1200", "4000x3000" },
				{ "641x480,801x600,1025x768", "1025x768" }, { "1025x768,801x600", "1025x768" } };
		// Examples: a list holding a size exactly as wide as the screen picks it;
		// 4000x3000,3000x2000,1600x1200 is descending so the first wins; 641x480,801x600,1025x768
		// is ascending so the last wins; a two-item list gives its first item.
		for (String[] c : cases) {
			params.set("picture-size-values", c[0]);
			// Only surfaceChanged is fired, so the activity reapplies parameters to the camera it
			// already has instead of opening a new one.
			surface(camera, false);
			assertEquals(c[1], params.getPictureSize().width + "x" + params.getPictureSize().height);
		}
	}

	/**
	 * Both extras are read by the detail page; need_authority is always true in these tests.
	 */
	private static TamActivityDetailActivity openDetail(String activityId) {
		Intent intent = new Intent().putExtra("activityId", activityId).putExtra("need_authority", true);
		return Robolectric.buildActivity(TamActivityDetailActivity.class, intent).setup().get();
	}

	private static TamLaunchSignActivity openSign() {
		return Robolectric.buildActivity(TamLaunchSignActivity.class, new Intent().putExtra("activityId", "a1")).setup().get();
	}

	/**
	 * Building the activity does not create its preview surface, so the callbacks are fired here,
	 * before any button is used.
	 */
	private static TamCameraActivity openCamera(Intent intent) {
		TamCameraActivity camera = Robolectric.buildActivity(TamCameraActivity.class, intent).setup().get();
		surface(camera, true);
		return camera;
	}

	/** 预览面创建（打开相机）及尺寸变化（设置相机参数） */
	private static void surface(TamCameraActivity camera, boolean created) {
		// Robolectric's fake holder records the activity's callbacks but does not call them, so
		// each is called directly with format 0 and a 320x480 size.
		SurfaceView view = (SurfaceView) camera.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(view.getHolder());
			}
			callback.surfaceChanged(view.getHolder(), 0, 320, 480);
		}
	}

	/** 在滚轮上拖动 rows 行（负数为向上） */
	private static void drag(WheelView wheel, int rows) {
		// Moves 40 dp per row in pixels. At density 1.0, rows = -2 moves the finger from y 200 to
		// y 120.
		float step = 40 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		// Only DOWN and MOVE are sent, with no UP, so the wheel must change its selection during
		// the move itself.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 + rows * step, 0));
	}

	/**
	 * Requires the release click to show an AlertDialog; its positive button confirms the publish.
	 */
	private static void publish(TamLaunchSignActivity sign) {
		sign.findViewById(R.id.tam_launch_sign_release).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
