/*
 * Shows a photo from the path in MODIFY_PORTRAIT, cropped to a centred square and rotated by the
 * orientations extra, and lets the user keep or retake it. Keeping writes the square as JPEG over
 * the same file. Both choices return RESULT_OK with the path, and RETURN_TYPE tells the caller
 * which one happened: null for keep, the incoming RETURN_TYPE for retake. A file that cannot be
 * decoded takes the retake path at once.
 */
package com.galmetra.android.defaults.me.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.mc.log.LoggerUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪照片：按拍摄方向（orientations）转正后取中间的正方形，保存回原文件（MODIFY_PORTRAIT）。
 * 返回 RESULT_OK：RETURN_TYPE 为空表示使用裁剪后的照片；为传入的 RETURN_TYPE（custom_constrants）表示重拍。
 */
public class MeCropImageActivity extends BaseActivity {

	private String path;
	private String returnType;
	private Bitmap cropped;

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.me_crop_image);
		Intent intent = getIntent();
		path = intent.getStringExtra("MODIFY_PORTRAIT");
		returnType = intent.getStringExtra("RETURN_TYPE");
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			// 照片读不出，回到拍照
			ActivityUtils.showShortMessage(getString(R.string.me_crop_read_failed));
			back(returnType);
			// Returns here so that nothing below runs without a bitmap.
			return;
		}
		// Uses 0 degrees when the caller passes no orientation.
		cropped = crop(source, intent.getIntExtra("orientations", 0));
		((ImageView) findViewById(R.id.me_crop_image)).setImageBitmap(cropped);
		findViewById(R.id.me_crop_retake).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(returnType);
			}
		});
		findViewById(R.id.me_crop_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					FileOutputStream out = new FileOutputStream(path);
					// JPEG quality is 90 out of 100. This overwrites the original file, which the
					// caller reads back from the returned path.
					cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					back(null);
				}
				catch (IOException e) {
					LoggerUtils.error("保存裁剪照片失败", e);
					ActivityUtils.showShortMessage(getString(R.string.me_crop_save_failed));
				}
			}
		});
	}

	/**
	 * 旋转 degrees 度后取中间的正方形
	 */
	private static Bitmap crop(Bitmap source, int degrees) {
		// The square's side is the shorter edge, offset to the centre: 4000×3000 gives a side of
		// 3000 at x 500, y 0. The rotation is applied to that square, with filtering.
		int size = Math.min(source.getWidth(), source.getHeight());
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size, matrix, true);
	}

	private void back(String type) {
		Intent data = new Intent();
		data.putExtra("MODIFY_PORTRAIT", path);
		data.putExtra("RETURN_TYPE", type);
		// Both outcomes use RESULT_OK; only RETURN_TYPE tells them apart.
		setResult(RESULT_OK, data);
		finish();
	}
}
