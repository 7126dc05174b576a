/*
 * Decides where the app goes on launch. A login result in the intent goes straight to
 * WelcomeCtrl.loadData, an sso intent starts an SSO login, the first launch shows the help screen,
 * and otherwise the stored user either goes to the login screen or is logged in automatically in
 * the background. The auto-login decrypts the stored password only for the server call and
 * re-encrypts it before handing the result to WelcomeCtrl.
 */
package com.galmetra.android.defaults.uc.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.sso.util.SsoLoginUtil;
import com.galmetra.android.defaults.sys.util.AppSystemAnnouncementUtil;
import com.galmetra.android.defaults.sys.util.SysUtil;
import com.galmetra.android.defaults.uc.ctrl.LoginCtrl;
import com.galmetra.android.defaults.uc.ctrl.WelcomeCtrl;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.net.NetUtils;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class WelcomeActivity extends BaseActivity {
	
	WelcomeCtrl ctrl;
	private Context mContext = this;
	private String mPageName = this.getClass().getName();
	private String loginResult = null;
	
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
	public void init() {
		setContentView(R.layout.uc_welcome);
		initData();
		toWhere();
	}
	
	private void initData() {
		loginResult = getIntent().getStringExtra("LOGIN_RESULT");
		
		ctrl = new WelcomeCtrl(this);
	}

	private void toWhere(){
		if(loginResult!=null) {
			// The second pair element is null here, while the background auto-login passes the
			// whole pair from loginServer.
			ctrl.loadData(new Pair<String, String>(loginResult, null));
		}else {
			/* sso 用户已登录，直接跳转app  begin*/
			Intent intentAction = getIntent();
			String action = intentAction.getAction();
			if ("sso".equals(action)) {
				String corpCode = intentAction.getStringExtra("corpCode");
				String loginName = intentAction.getStringExtra("loginName");
				String sign = intentAction.getStringExtra("sign");
				// A missing timestamp extra defaults to 0.
				long timestamp = intentAction.getLongExtra("timestamp", 0);
				SsoLoginUtil.ssoLogin(this, corpCode, loginName, sign, timestamp);
				return;
			}
			/* sso end */
			Integer isShowHelpActivity = SharedPreferenceUtils.getMemory("IS_SHOW_HELP_ACTIVITY", 1,Integer.class);

			// The flag defaults to 1, so the help screen shows on first launch. It is set to 0
			// before HelpActivity starts, so later launches skip it.
			if (isShowHelpActivity != null && isShowHelpActivity == 1) {
				SharedPreferenceUtils.setMemory("IS_SHOW_HELP_ACTIVITY", 0);
				Intent intent = new Intent(WelcomeActivity.this,HelpActivity.class);
				intent.putExtra(HelpActivity.startLogin, true);
				startActivity(intent);
				finish();
				return;
			}
			UserInfo userInfo = ApplicationContext.getUser();
			//本地没有登录保存的信息，直接进入登录页
			if (userInfo == null) {
				startActivity(ApplicationContext.loginIntent);
				finish();
				return;
			}
			
			//本地有登录信息，不是自动登录信息，进入网络登录页面
			if (!userInfo.getAutoLogin() && NetUtils.isNetworkConnected()) {
				startActivity(ApplicationContext.loginIntent);
				finish();
				return;
			}
			
			// This is reached when auto-login is on, or when it is off but there is no network;
			// either way the stored user may be logged in automatically below.
			SharedPreferences sharedPreferences = SharedPreferenceUtils.getSharePreference();
			int hasLeast = sharedPreferences.getInt("is_the_last", 0);
			
			if (hasLeast == 1) {
				long checkAppVersionTime = sharedPreferences.getLong("check_appversion_time", 0);
				// differenceTime is in milliseconds and is compared with
				// AppSystemAnnouncementUtil.ONE_DAY. A missing check_appversion_time reads as 0,
				// so the difference becomes the full current time.
				long differenceTime = new Date().getTime() - checkAppVersionTime;
				if (differenceTime >= AppSystemAnnouncementUtil.ONE_DAY) {
					startActivity(ApplicationContext.loginIntent);
					finish();
					return;
				}
			}
			autoLogin(userInfo);
		
		}
	}
	
	private void autoLogin(final UserInfo userInfo) {
		// SDK configuration for auto-login is prepared on the calling thread before the background
		// login starts.
		SysUtil.getAutoLoginSdkConfig();
		
		new AsyncTask<Object, Object, Pair<String, String>>(){
			@Override
			protected Pair<String, String> doInBackground(Object... arg0) { 
				LoginCtrl ctrl = new LoginCtrl(WelcomeActivity.this);
				// The decrypted password is written into userInfo itself, so that object holds
				// plain text until onPostExecute re-encrypts it.
				String password = DesEncrypt.decrypt(userInfo.getPassword(), "tbc");
				userInfo.setPassword(password);
				return ctrl.loginServer(userInfo);
			}
			
			@Override
			protected void onPostExecute(Pair<String, String> result) {
				// Re-encryption runs on the UI thread whatever the result, so userInfo holds the
				// encrypted password again before loadData.
				String desPassword = DesEncrypt.encrypt(userInfo.getPassword(), "tbc");
				userInfo.setPassword(desPassword);
				// Only a success result stamps the last login time, and every result is passed to
				// loadData unchanged.
				if("LOGIN_STSTUS_SUCCESS".equals(result.first)){
					userInfo.setLastLoginTime(new Date());
				}
				ctrl.loadData(result);
			};
		}.execute();
	}
}
