/*
 * Runs the welcome screen after login. loadData chooses online initialisation, offline
 * initialisation, or a return to login from the status code. InitCenter reports each finished task
 * to the handler with what=1. Once the count reaches InitCenter.runningTaskCount, the handler
 * either returns to login or calls intoHome. intoHome posts what=2 every second, and on the second
 * tick the session timer starts and the home screen opens.
 */
package com.galmetra.android.defaults.uc.ctrl;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.galmetra.android.defaults.IndexActivity;
import com.galmetra.android.defaults.init.ctrl.InitCenter;
import com.galmetra.android.defaults.init.ctrl.ReleaseCenter;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.net.NetUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeCtrl {

	private int INIT_CENTER_TAG = 1;
	private int INTO_HOME_TAG = 2;
	private int asyncTaskCount = 0;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_CENTER_TAG) {
				// Adds msg.what, which is 1 in this branch, so the count equals the finished
				// tasks. With runningTaskCount 3, the third message triggers the decision.
				asyncTaskCount += msg.what;
				if (asyncTaskCount == InitCenter.runningTaskCount) {
					if ("LOGIN_STSTUS_OPEN_FAILED".equals(loginResult.first)) {
						// 登录失败，提示错误，跳转登录页面
						ActivityUtils.showShortMessage(loginResult.second);
						Utils.startActivity(activity, ApplicationContext.loginIntent, true);
					} else if ("LOGIN_STSTUS_FAILED".equals(loginResult.first) && LoginCtrl.isExceedLoginTimeLimit(ApplicationContext.getUser().getLastLoginTime())) {
						// 登录得到的账户信息无效或过期，退出，跳转登录页面
						ActivityUtils.showShortMessage("登录信息已失效，请重新登录");
						LoginDao.deleteOverdueUserInfo(ApplicationContext.getUser().getUserId());
						ReleaseCenter.releaseAfterLogout(activity);
						Utils.startActivity(activity, ApplicationContext.loginIntent, true);
					} else if(!InitCenter.isInitSuccess()) {
							// 数据同步失败，提示并跳转登录页面
							ActivityUtils.showShortMessage(InitCenter.failedInitInfo.getReason());
							Utils.startActivity(activity, ApplicationContext.loginIntent, true);
							ReleaseCenter.releaseAfterLogout(activity);
					} else {
						intoHome();
					}
				} else {
					// Without network, home is entered before all tasks finish; intoHome's guard
					// stops a second entry when the count completes.
					if (!NetUtils.isNetworkConnected()) {
						intoHome();
					}
				}
			} else if (msg.what == INTO_HOME_TAG) {
				stayTimeNomber++;
				// The timer first fires after 1000 ms and then every 1000 ms, so the second tick
				// comes about 2 s after intoHome.
				if (stayTimeNomber == 2) {
					TimerCtrl.extendSession();
					// 进入首页
					Utils.startActivity(activity, IndexActivity.class, true);
					timer.cancel();
					task.cancel();
					stayTimeNomber = 0;
				}
			}
			super.handleMessage(msg);
		}
	};

	Activity activity;
	Timer timer = new Timer();
	TimerTask task;
	int stayTimeNomber = 0;
	Pair<String, String> loginResult;

	public WelcomeCtrl(Activity activity) {
		this.activity = activity;
	}

	public void loadData(Pair<String, String> mLoginResult) {
		this.loginResult = mLoginResult;
		
		// Any status other than these three codes does nothing.
		if ("LOGIN_STSTUS_SUCCESS".equals(loginResult.first)) {
			// 联网登录
			new InitCenter().initAfterLogin(activity.getApplicationContext(), handler);
		} else if ("LOGIN_STSTUS_FAILED".equals(loginResult.first)) {
			loadDataOffline();
		} else if("LOGIN_STSTUS_OPEN_FAILED".equals(loginResult.first)) {
			// 企业服务器问题，提示错误，跳转登录页面
			ActivityUtils.showShortMessage(loginResult.second);
			Utils.startActivity(activity, ApplicationContext.loginIntent, true);
		}
	}

	public void loadDataOffline() {
		// Direct calls arrive with no result, so a plain failure with an empty message is assumed,
		// which sends the handler through the staleness check.
		if (loginResult == null) {
			// 离线载入即联网登录失败
			loginResult = new Pair<String, String>("LOGIN_STSTUS_FAILED", "");
		}
		new InitCenter().initAfterLogin(activity.getApplicationContext(), handler);
	}

	private void intoHome() {
		// 只进入首页一次
		if (task != null) {
			return;
		}
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(INTO_HOME_TAG);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	public void autoLogin(final UserInfo userInfo) {

		new AsyncTask<Object, Object, Pair<String, String>>() {

			@Override
			protected Pair<String, String> doInBackground(final Object... params) {
				LoginCtrl ctrl = new LoginCtrl(activity);
				String password = DesEncrypt.decrypt(userInfo.getPassword(), "tbc");
				// Changes the caller's user object in place: the password is plain text while
				// loginServer runs, and onPostExecute encrypts it again.
				userInfo.setPassword(password);
				return ctrl.loginServer(userInfo);
			}

			@Override
			protected void onPostExecute(final Pair<String, String> result) {
				// 重置用户信息密码并加密，登录成功时更新登录时间
				String desPassword = DesEncrypt.encrypt(userInfo.getPassword(), "tbc");
				userInfo.setPassword(desPassword);
				// A failed login keeps the older time, which the handler then checks for
				// staleness.
				if ("LOGIN_STSTUS_SUCCESS".equals(result.first)) {
					userInfo.setLastLoginTime(new Date());
				}
				// 加载其它初始化数据
				loadData(result);
			}

		}.execute();
	}
}
