/*
 * Takes a photo with the device camera, lets the user review it, and hands the saved file to a
 * crop screen. SurfaceCallback opens a camera through switchCamera when the preview surface
 * appears. It configures that camera in setCamera when the surface changes and releases it when
 * the surface goes away. MyPictureCallback keeps the shutter's JPEG bytes in bundle and moves the
 * screen into review mode through initUseTx and refreshUi. From review, the use button writes the
 * bytes to a file, mirroring front-camera shots, and starts MeCropImageActivity, whose reply is
 * handled in onActivityResult.
 */
package com.galmetra.android.defaults.tam.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.me.view.MeCropImageActivity;
import com.galmetra.android.defaults.util.communal.QaAndWbCommunal;
import com.galmetra.android.mc.character.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TamCameraActivity extends BaseActivity {
	private SurfaceHolder holder;
	private Camera camera;
	private Camera.Parameters parameters = null;
	private Button cameraButton;
	private TextView rightBtn;
	private TextView useImageTx;
	private Bundle bundle = null;
	/**
	 * 1 while the rear camera is open, 0 while the front one is; switchCamera reads it to pick the
	 * other camera, and saveToSDCard mirrors only when it is 0.
	 */
	private int cameraPosition = 1;
	/**
	 * True while a captured photo is shown for review, false while the live preview is shown.
	 */
	private boolean isPreview = false;
	private ImageView switch_camera;

	private Context mContext = TamCameraActivity.this;
	private String mPageName = this.getClass().getName();

	int screenWidth;
	int screenHeight;
	/**
	 * Preview rotation in degrees that is passed to the crop screen.
	 */
	int orientations;
	private String photoPath;

	/**
	 * initUseTx ends with its own refreshUi, so refreshUi runs twice here: the first call enters
	 * review mode and sets isPreview true, and the second returns to capture mode with isPreview
	 * false. All four views must be bound before then.
	 */
	public void init() {
		super.init();
		setContentView(R.layout.tam_camera);
		initSurfaceView();
		initCameraOkButton();
		initRightOrRecurBtn();
		initSwitchCameraTx();
		initUseTx();
		refreshUi();
	}

	private void initSurfaceView() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 拍摄照片按钮
	 */
	private void initCameraOkButton() {
		cameraButton = (Button) findViewById(R.id.tam_camera_ok);
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hidden until the capture ends, so a second tap cannot start another one.
				v.setVisibility(View.GONE);
				// Only the JPEG callback is given; the camera stops its preview after a picture is
				// taken, which is why the retake path calls startPreview again.
				camera.takePicture(null, null, new MyPictureCallback());
			}
		});
	}

	/**
	 * 重拍按钮监听
	 */
	private void initRightOrRecurBtn() {
		rightBtn = (TextView) findViewById(R.id.tam_return_Or_Recur);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In review mode this restores the capture controls and restarts the preview;
				// otherwise the button acts as cancel and closes the screen.
				if (isPreview) {
					useImageTx.setVisibility(View.GONE);
					switch_camera.setVisibility(View.VISIBLE);
					cameraButton.setVisibility(View.VISIBLE);
					rightBtn.setText("取消");
					isPreview = false;
					camera.startPreview();

				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 使用照片按钮监听 点此按钮跳转到裁剪页面
	 */
	private void initUseTx() {
		// Called from init and again from onPictureTaken; each call re-binds the listener and ends
		// with refreshUi, and the second call is what enters review mode.
		useImageTx = (TextView) findViewById(R.id.tam_image_use);
		useImageTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bundle is set only by onPictureTaken. Save or start errors become a toast and
				// the screen stays in review mode.
				byte[] data = bundle.getByteArray("bytes");
				try {
					photoPath = saveToSDCard(data);
					Intent intent = new Intent(TamCameraActivity.this, MeCropImageActivity.class);
					intent.putExtra("RETURN_TYPE", "custom_constrants");
					intent.putExtra("MODIFY_PORTRAIT", photoPath);
					intent.putExtra("orientations", orientations);
					startActivityForResult(intent, 12);
				} catch (Exception e) {
					e.printStackTrace();
					ActivityUtils.showShortMessage("保存照片失败");
				}
			}
		});
		refreshUi();
	}

	/**
	 * 转身摄像头按钮的监听
	 */
	private void initSwitchCameraTx() {
		switch_camera = (ImageView) findViewById(R.id.tam_switch_camera);
		switch_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setCamera must follow switchCamera, because the parameters belong to the camera
				// instance that was just opened.
				switchCamera();
				setCamera();
			}
		});
	}

	/**
	 * 保存照片到SD卡上
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public String saveToSDCard(byte[] data) throws IOException {
		// For the front camera, saveToLocal then overwrites this file with a mirrored copy. An
		// IOException from the write reaches the caller after the stream is closed.
		File file = QaAndWbCommunal.generateFile();
		FileOutputStream outStream = new FileOutputStream(file);
		try {
			outStream.write(data);
		} finally {
			outStream.close();
		}
		if (cameraPosition == 0) {
			saveToLocal(file.getPath());
		}
		return file.getPath();
	}

	/**
	 * 相机驱动初始化
	 */
	private void setCamera() {
		// Preview uses the first size the camera lists; nothing takes effect until setParameters.
		parameters = camera.getParameters(); 
		parameters.setPictureFormat(ImageFormat.JPEG);
		Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
		parameters.setPreviewSize(size.width, size.height);
		setPictureSize();

		camera.setParameters(parameters);
	}

	/**
	 * With more than two sizes, a width equal to screenWidth wins. Otherwise the first
	 * neighbouring pair that differs decides which end of the list is used: for [1920x1080,
	 * 1280x720, 640x480] and screenWidth 1080, 1920 > 1280 picks the first entry, and the same
	 * list in ascending order picks the last. If every pair is identical, no size is set. With two
	 * or fewer sizes, the first is taken.
	 */
	private void setPictureSize() {
		List<Camera.Size> sensorSizes = parameters.getSupportedPictureSizes();
		if (sensorSizes.size() > 2) {
			for (int i = 0; i < sensorSizes.size(); i++) {
				Camera.Size size = sensorSizes.get(i);
				if (screenWidth - size.width == 0) {
					parameters.setPictureSize(size.width, size.height);
					return;
				}
			}
			for (int i = 0; i < sensorSizes.size(); i++) {// 找最大的宽度最小的高度
				Camera.Size currentSize = sensorSizes.get(i);
				if (sensorSizes.size() > (i + 1)) {
					Camera.Size nextSize = sensorSizes.get(i + 1);
					if (currentSize.width - nextSize.width > 0) {
						parameters.setPictureSize(currentSize.width, currentSize.height);
						return;
					}
					else if (currentSize.width - nextSize.width < 0) {
						currentSize = sensorSizes.get(sensorSizes.size() - 1);
						parameters.setPictureSize(currentSize.width, currentSize.height);
						return;
					}
					else if (currentSize.height - nextSize.height > 0) {
						parameters.setPictureSize(currentSize.width, currentSize.height);
						return;
					}
					else if (currentSize.height - nextSize.height < 0) {
						Camera.Size lastSize = sensorSizes.get(sensorSizes.size() - 1);
						parameters.setPictureSize(lastSize.width, lastSize.height);
						return;
					}
				}
			}
		}
		else {
			Camera.Size currentSize = sensorSizes.get(0);
			parameters.setPictureSize(currentSize.width, currentSize.height);
		}
	}

	/**
	 * 切换摄像头
	 */
	private void switchCamera() {
		// Looks for a camera facing away from the current one. With fewer than two cameras only a
		// rear-facing one can match; if none matches, camera keeps its old value, null on first
		// use.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (numberOfCameras >= 2 && cameraPosition == 1) {
				// 后置切前置
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					openCamera(i);
					// Set after openCamera, because openCamera resets cameraPosition to 1 on every
					// open.
					cameraPosition = 0;
					break;
				}
			}
			else {
				// 前置切后置
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					openCamera(i);
					cameraPosition = 1;
					orientations = 90;
					break;
				}
			}
		}
	}

	private void openCamera(int index) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// 打开当前选中的摄像头
		camera = Camera.open(index);
		// 通过surfaceview显示取景画面
		camera.setDisplayOrientation(getPreviewDegree(this));
		try {
			// A failure here is only printed; startPreview still runs.
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera.startPreview();
		cameraPosition = 1;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles between review mode (use button shown, shutter and switch hidden, retake label) and
	 * capture mode (the reverse, cancel label), flipping isPreview to match.
	 */
	private void refreshUi() {
		if (!isPreview) {
			useImageTx.setVisibility(View.VISIBLE);
			rightBtn.setText("重拍");
			useImageTx.setText("使用照片");
			cameraButton.setVisibility(View.GONE);
			switch_camera.setVisibility(View.GONE);
			isPreview = true;
		}
		else {
			useImageTx.setVisibility(View.GONE);
			switch_camera.setVisibility(View.VISIBLE);
			cameraButton.setVisibility(View.VISIBLE);
			rightBtn.setText("取消");
			isPreview = false;
		}
	}

	/**
	 * For example, ROTATION_0 gives 90 and ROTATION_90 gives 0; the result is also stored in
	 * orientations.
	 */
	public int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		orientations = degree;
		return degree;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A blank RETURN_TYPE forwards the MODIFY_PORTRAIT path to this screen's caller and
		// closes. custom_constrants goes back to capture mode, since isPreview is true here, and
		// opens the other camera. Any request code is accepted.
		if (resultCode == RESULT_OK && data != null) {
			Bundle extras = data.getExtras();

			String modifyPortrait = extras.getString("MODIFY_PORTRAIT");
			String return_type = extras.getString("RETURN_TYPE");
			if (StringUtils.isBlank(return_type)) {
				Bundle b = new Bundle();
				Intent returnIntent = new Intent();
				b.putString("MODIFY_PORTRAIT", modifyPortrait);
				b.putString("RETURN_TYPE", null);
				returnIntent.putExtras(b);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			else {
				if (return_type.equals("custom_constrants")) {
					refreshUi();
					switchCamera();

				}
			}

		}
	}

	/**
	 * Mirrors with a -1 x-scale and overwrites the file as JPEG at quality 100. The crop size
	 * comes from parameters, so setCamera must have run and the decoded image must be at least
	 * that large.
	 */
	public String saveToLocal(String photoPath) {
		Bitmap tempBitmap = BitmapFactory.decodeFile(photoPath);
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1); // 镜像水平翻转
		Camera.Size pictureSize = parameters.getPictureSize();
		Bitmap convertBmp = Bitmap.createBitmap(tempBitmap, 0, 0, pictureSize.width, pictureSize.height, matrix, true);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(photoPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		convertBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.close();
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return photoPath;
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// No camera when surfaceCreated could not open one.
			if (camera != null) {
				setCamera();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				switchCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Covers both a thrown exception and no matching camera; hiding the shutter keeps
			// takePicture from being called on null.
			if (camera == null) {
				ActivityUtils.showShortMessage("无法打开相机");
				cameraButton.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Frees the camera whenever the surface goes, for example under another screen;
			// surfaceCreated opens one again.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}

		}

	}

	private final class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// A new Bundle replaces any earlier shot, so only the latest photo is saved.
			bundle = new Bundle();
			bundle.putByteArray("bytes", data);
			initUseTx();
		}

	}

}
