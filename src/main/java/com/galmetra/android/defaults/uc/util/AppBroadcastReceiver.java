/*
 * Handles the close_all_activity broadcast. It releases logged-out state, opens the login screen
 * and shows a session-expired message, unless the current activity is already one of the two login
 * screens.
 */
package com.galmetra.android.defaults.uc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.init.ctrl.ReleaseCenter;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.uc.view.LoginActivity;
import com.galmetra.android.defaults.uc.view.LoginWebActivity;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.storage.ApplicationCache;

public class AppBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent in) {

		String action = in.getAction();
		if (action != null) {
			// The match ignores case, so any casing of the action takes this path.
			if (action.equalsIgnoreCase("close_all_activity")) {
				String currentActivityName = ActivityUtils
						.getCurrentActivityName(ApplicationCache.context);
				
				//登录页面不需要收到session过期的消息
				if(!currentActivityName.equals(LoginActivity.class.getName()) && 
								!currentActivityName.equals(LoginWebActivity.class.getName())){
					// Release runs before the login screen opens, so the new screen starts from
					// logged-out state.
					ReleaseCenter.releaseAfterLogout(context);
					// The new-task flag lets the login screen start even when
					// ApplicationCache.context is not an activity context.
					ApplicationContext.loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationCache.context.startActivity(ApplicationContext.loginIntent);
					ActivityUtils.showLongMessage(R.string.SESSION_EXPIRED_INTENT_KEY);
				}
			}
		}
	}
}
