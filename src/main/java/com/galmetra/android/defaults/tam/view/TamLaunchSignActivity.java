/*
 * Lets the user set up and publish a sign-in: a wheel picks how many minutes it stays open, a seek
 * bar picks a score, and a checkbox decides whether a photo is required. Each control writes its
 * choice into a field as it changes. The release button copies the time window, the photo flag and
 * the duration into signInfo and asks for confirmation. On confirmation
 * LoadLaunchSignInfoAsyncTask adds the score and calls TamService.publishSignInfoV2 off the main
 * thread. A returned id goes back to the caller with RESULT_OK, and a failure shows a toast or the
 * server's reason.
 */
package com.galmetra.android.defaults.tam.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.eim.view.EimChatActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.async.ProgressAsyncTask;
import com.galmetra.android.defaults.tam.ctrl.TamWheelViewAdapter;
import com.galmetra.android.defaults.tam.model.domain.LaunchSignInfo;
import com.galmetra.android.defaults.tam.model.service.TamService;
import com.galmetra.android.defaults.tam.util.TamIntegralSeekBarView;
import com.galmetra.android.defaults.tam.util.TamUtil;
import com.galmetra.android.defaults.tam.util.wheel.TosAdapterView;
import com.galmetra.android.defaults.tam.util.wheel.WheelView;
import com.galmetra.android.defaults.util.DialogUtils;
import com.galmetra.android.defaults.util.comp.FlatDialog;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.domain.SdkException;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class TamLaunchSignActivity extends BaseActivity {

	private WheelView mWheel1 = null;
	private TamWheelViewAdapter wheelViewAdapter;
	private View view;
	private TamIntegralSeekBarView tamIntegralSeekBarView;
	/**
	 * Copied into signInfo as enablePic when the release button is tapped.
	 */
	private boolean WhetherPhotograph = false;
	/**
	 * Score from the seek bar; it reaches signInfo only inside the background task.
	 */
	private int gainIntegralNumber;
	/**
	 * Minutes the sign-in stays open, as chosen on the wheel.
	 */
	private int delayTime;
	/**
	 * Built up in steps: the activity id in initDate, the times and flags in setSubmitData, the
	 * score in doInBackground, and the returned id on success.
	 */
	private LaunchSignInfo signInfo = new LaunchSignInfo();
	private Context mContext = TamLaunchSignActivity.this;
	private String mPageName = this.getClass().getName();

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

	/**
	 * initView runs first because every later step looks up views in the layout it sets.
	 */
	public void init() {
		super.init();
		initView();
		initReturnBr();
		initDate();
		initWheelViw();
		initSeekBar();
		initReleaseTextview();
		initWhetherPhotograph();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.tam_launch_sign, null);
		setContentView(view);
	}

	private void initSeekBar() {
		tamIntegralSeekBarView = new TamIntegralSeekBarView(view);
		tamIntegralSeekBarView.init(TamLaunchSignActivity.this, new TamIntegralSeekBarView.OnclickDot() {

			@Override
			public void onclicScore(int score) {
				gainIntegralNumber = score;
			}

		});
	}

	/**
	 * <p>
	 * 返回按钮监听；
	 */
	private void initReturnBr() {
		initFinishBtn(R.id.tam_return_btn);
	}

	/**
	 * <p>
	 * 初始化活动ID；
	 */
	private void initDate() {
		Intent intent = getIntent();
		String activityId = intent.getStringExtra("activityId");
		signInfo.setActivityId(activityId);
	}

	/**
	 * 初始化选择时间滚轮
	 * <p>
	 * 初始化选择时间滚轮；
	 */
	private void initWheelViw() {
		mWheel1 = (WheelView) findViewById(R.id.tam_wheelView);
		mWheel1.setScrollCycle(true);
		wheelViewAdapter = new TamWheelViewAdapter(this,mWheel1,"int");
		mWheel1.setAdapter(wheelViewAdapter);
		mWheel1.setOnItemSelectedListener(mListener);
		// Reads the initial selection so delayTime has a value even if the wheel is never
		// scrolled.
		gainValidTime();
	}

	/**
	 * 发布信息按钮
	 */
	private void initReleaseTextview() {
		TextView releaseTextView = (TextView) findViewById(R.id.tam_launch_sign_release);
		releaseTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSubmitData();
			}
		});
		
	}
	/**
	 * 是否要拍照
	 */
	private void initWhetherPhotograph() {
		CheckBox box = (CheckBox) findViewById(R.id.tam_launch_sign_checkbox);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WhetherPhotograph =  isChecked;
			}
		});
	}
private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
    
    public void onItemSelected(TosAdapterView<?> parent, View v, int position, long id) {
    	gainValidTime();
    }
    
    public void onNothingSelected(TosAdapterView<?> parent) {
    }
};
	/**
	 * 得到有效时间
	 */
	private void gainValidTime() {
		// The selected position indexes the adapter's getChooseTime array: with {5, 10, 30} and
		// position 2, delayTime becomes 30. A position outside the array leaves delayTime
		// unchanged.
		int pos1 = mWheel1.getSelectedItemPosition();
		wheelViewAdapter.notifyDataSetChanged();
		int[] num =wheelViewAdapter.getChooseTime();
		for (int i = 0; i < num.length; i++) {
			if(pos1 == i){
				delayTime = num[i];
			}
		}
	}

	/**
	 * The result carries the new sign id and TamUtil's effect time. It goes back to the caller
	 * through setResult, so no new screen is started.
	 */
	private void jumpIntent() {
		Intent intent = new Intent(TamLaunchSignActivity.this,EimChatActivity.class);
		intent.putExtra("materialId", signInfo.getSignId());
		intent.putExtra("signEffectTime", TamUtil.getExtensionTime(signInfo));
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 为提交信息的赋值
	 */
	private void setSubmitData() {
		// The window starts now and ends delayTime minutes later, so 30 gives an end thirty
		// minutes from the tap. Both times are fixed at the tap, before the user confirms.
		Date startTime = new Date();
		Calendar calendar = Calendar.getInstance();
		//加上delayTime
		calendar.add(Calendar.MINUTE, delayTime);
		Date endTime = calendar.getTime();
		signInfo.setStartTime(startTime);
		signInfo.setEndTime(endTime);
		signInfo.setEnablePic(WhetherPhotograph);
		signInfo.setEffectiveTime(delayTime);
		showSubmitDialog();
	}
	
	/**
	 * 点击发布显示确定框和提示框
	 */
	private void showSubmitDialog() {
		String title = ResourcesUtils.getString(R.string.tam_whether_submit_dialog_text);
		String message = "";
		DialogUtils.showConfirmDialog(this, new DialogUtils.Operation() {

			@Override
			public void positive() {
				new LoadLaunchSignInfoAsyncTask(TamLaunchSignActivity.this).execute();
			}

			@Override
			public void negative() {
			}
		}, title, message, ResourcesUtils.getString(R.string.tam_launch_sign_release));
	}
	
	/**
	 * 监听返回按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 提交后台操作
	 */
	class LoadLaunchSignInfoAsyncTask extends ProgressAsyncTask<Void, Void, String> {
		String errorCause = null;
		public LoadLaunchSignInfoAsyncTask(Activity context) {
			super(context);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String signId = null;
			// The score is read here, on the worker thread, not in setSubmitData.
			signInfo.setScore(gainIntegralNumber);
			try {
				TamService tamService = ServiceManager.getService(TamService.class);
				signId = tamService.publishSignInfoV2(signInfo);
			}
			catch (SdkException e) {
				// Keeps only the text after the first "cause:", trimmed and passed through
				// cutLastSubContent with ";", as the message shown to the user. With no such
				// marker the whole simple message is kept. Other exceptions are only logged and
				// leave errorCause null.
				errorCause = e.getSimpleMessage();
				String[] arr = errorCause.split("cause:");
				if (arr != null && arr.length > 1) {
					errorCause = StringUtils.cutLastSubContent(arr[1].trim(), ";");
				}
			}
			catch (Exception e) {
				LoggerUtils.error("接口为：publishSignInfoV2", e);
			}
			return signId;
		}

		@Override
		protected void onPostExecute(String signId) {
			
			// A blank id with no errorCause gets a generic failure toast. With a server reason, a
			// one-button dialog shows it and closes the screen on OK. On success the id is stored
			// and returned to the caller.
			if (StringUtils.isBlank(signId)) {
				if(StringUtils.isBlank(errorCause)){
					ActivityUtils.showShortMessage("新建签到发布失败");
					}
					else{
						final FlatDialog dialog = new FlatDialog(TamLaunchSignActivity.this);
						dialog.setTitle(ResourcesUtils.getString(R.string.prompt));
						dialog.setMessage(errorCause);
						dialog.setOneBtn(true);
						dialog.setPositiveButton(ResourcesUtils.getString(R.string.ok), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
					}
            }else{
				ActivityUtils.showShortMessage("新建签到发布成功");
				signInfo.setSignId(signId);
				jumpIntent();
			}
			super.onPostExecute(signId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}


}
