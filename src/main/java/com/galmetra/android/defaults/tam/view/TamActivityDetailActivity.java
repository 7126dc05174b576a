/*
 * Shows a training activity's name, time and place. They are loaded in the background from
 * TamService using the activity id and the need_authority flag from the Intent. The action area is
 * made visible only after a successful load. On failure, a message shows either the server's cause
 * or a generic link-failure text. The two actions start TamLaunchSignActivity and
 * TamCameraActivity for a result. onActivityResult either shows the returned sign id and effective
 * time, or decodes the returned photo path into the image view.
 */
package com.galmetra.android.defaults.tam.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.async.ProgressAsyncTask;
import com.galmetra.android.defaults.tam.model.domain.TamActivityInfo;
import com.galmetra.android.defaults.tam.model.service.TamService;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.domain.SdkException;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 培训活动详情（首页推广 ACTIVITY 进入）：活动名称、时间、地点；可发起签到、拍照。
 * 参数：activityId，need_authority（由服务端检查查看权限）；推广传入的 is_extension 本页不用。
 */
public class TamActivityDetailActivity extends BaseActivity {

	/**
	 * These request codes tell the two child screens apart in onActivityResult.
	 */
	private static final int REQUEST_LAUNCH_SIGN = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;

	private String activityId;

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.tam_activity_detail);
		initFinishBtn(R.id.tam_detail_return_btn);
		// Read before the loader starts. Both the loader and the launch-sign button use this id.
		activityId = getIntent().getStringExtra("activityId");
		findViewById(R.id.tam_detail_launch_sign).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TamActivityDetailActivity.this, TamLaunchSignActivity.class);
				intent.putExtra("activityId", activityId);
				startActivityForResult(intent, REQUEST_LAUNCH_SIGN);
			}
		});
		findViewById(R.id.tam_detail_take_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TamActivityDetailActivity.this, TamCameraActivity.class), REQUEST_TAKE_PHOTO);
			}
		});
		new LoadActivityInfoAsyncTask(this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result changes nothing on screen.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_LAUNCH_SIGN) {
			// 签到ID 与有效时间由 TamLaunchSignActivity 返回
			TextView signInfo = (TextView) findViewById(R.id.tam_detail_sign_info);
			// The sign id arrives under the "materialId" key. signEffectTime is read as a plain
			// Object and turned into text with String.valueOf, so an int 30 shows as "30".
			signInfo.setText(getString(R.string.tam_detail_sign_info, data.getStringExtra("materialId"),
					String.valueOf(data.getExtras().get("signEffectTime"))));
			signInfo.setVisibility(View.VISIBLE);
		}
		else if (requestCode == REQUEST_TAKE_PHOTO) {
			// 裁剪后的照片路径由 TamCameraActivity 返回
			ImageView photo = (ImageView) findViewById(R.id.tam_detail_photo);
			// decodeFile returns null when the path cannot be decoded, which leaves the image view
			// empty.
			photo.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("MODIFY_PORTRAIT")));
			photo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载活动详情；无权查看或加载失败时显示原因，不显示操作按钮
	 */
	private class LoadActivityInfoAsyncTask extends ProgressAsyncTask<Void, Void, TamActivityInfo> {
		/**
		 * Set only for SdkException. For other failures it stays null and the generic message is
		 * shown.
		 */
		private String errorCause;

		public LoadActivityInfoAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected TamActivityInfo doInBackground(Void... params) {
			try {
				TamService service = ServiceManager.getService(TamService.class);
				// need_authority defaults to false when the extra is absent.
				return service.getActivityInfo(activityId, getIntent().getBooleanExtra("need_authority", false));
			}
			catch (SdkException e) {
				errorCause = e.getSimpleMessage();
				// When the message contains "cause:", only the text after the first occurrence is
				// kept. It is trimmed and passed to StringUtils.cutLastSubContent with ";".
				// Otherwise the whole simple message is shown.
				String[] arr = errorCause.split("cause:");
				if (arr.length > 1) {
					errorCause = StringUtils.cutLastSubContent(arr[1].trim(), ";");
				}
			}
			catch (Exception e) {
				LoggerUtils.error("接口为：getActivityInfo", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(TamActivityInfo info) {
			super.onPostExecute(info);
			if (info == null) {
				TextView message = (TextView) findViewById(R.id.tam_detail_message);
				message.setText(StringUtils.isBlank(errorCause) ? getString(R.string.link_failed) : errorCause);
				message.setVisibility(View.VISIBLE);
				return;
			}
			// The format is the same one TamUtil.getExtensionTime uses. Start and end times must
			// be non-null, because format throws on null.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			((TextView) findViewById(R.id.tam_detail_name)).setText(info.getActivityName());
			((TextView) findViewById(R.id.tam_detail_time)).setText(getString(R.string.tam_detail_time,
					format.format(info.getStartTime()), format.format(info.getEndTime())));
			((TextView) findViewById(R.id.tam_detail_place)).setText(getString(R.string.tam_detail_place, info.getAddress()));
			// Signing in and taking photos only become available once the activity has loaded.
			findViewById(R.id.tam_detail_actions).setVisibility(View.VISIBLE);
		}
	}
}
