/*
 * Listens for connectivity changes and, when a network is available, syncs course study records on
 * a background thread at most once every 12 hours. The last successful sync time is read from
 * shared preferences. When the user is not logged in online, the thread first calls loginV2 to
 * place a session in SdkContext.attributes. It then runs ElsSyncCtrl.syncCourseAndRecord and
 * stores the check time only when that returns true.
 */
package com.galmetra.android.defaults.els.model.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.util.AppUtil;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.util.SdkContext;

import java.util.Date;

/**
 * 课程同步广播
 *
 */
public class ElsCourseStudyRecordSyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other broadcast actions are ignored, and the action is assumed to be non-null.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
            // A null active network means there is no connection, so nothing is started.
            if (active != null && active.isAvailable()) {//判断网络
                syncCourseStudyRecordBySpaceTime();
            }
        }
    }

    /**
     * 根据时间间隔执行定时任务(同步课程记录)
     */
    private void syncCourseStudyRecordBySpaceTime() {
        // Twelve hours in milliseconds: 12*60*60*1000 = 43,200,000.
        long timeInterval = 12 * 60 * 60 * 1000;
        long lastSyncRecordTime =
                SharedPreferenceUtils.getSharePreference().getLong("backstage_sync_study_record_time", 0);
        long nowTimeMillis = new Date().getTime();
        //如果距上次同步不足12个小时，则不再同步
        if (nowTimeMillis - lastSyncRecordTime < timeInterval) {
            return;
        }
        // The time captured before the sync is passed in, so the stored value is the moment of the
        // check, not of completion.
        SyncCourseStudyRecordThread syncCourseStudyRecord = new SyncCourseStudyRecordThread(nowTimeMillis);
        syncCourseStudyRecord.start();
    }

    /**
     * 同步课程学习记录
     */
    private boolean syncCourseStudyRecord() {
        ElsSyncCtrl elsOnlineCtrl = new ElsSyncCtrl();
        return elsOnlineCtrl.syncCourseAndRecord();
    }

    private void setSessionId() {
        UserInfo user = ApplicationContext.getUser();
        if (user != null) {
            // 解密
            String passwordDecrypt = DesEncrypt.decrypt(user.getPassword(), "tbc");
            // 获取sessionId期间临时将连接超时调整为30s，结束后恢复
            int orgTime = SdkContext.connectionTimeout;
            // connectionTimeout is a static shared value; the finally block restores the old value
            // even when login throws.
            SdkContext.connectionTimeout = 30000;
            try {
                UserService service = ServiceManager.getService(UserService.class);
                String session_ = service.loginV2(user.getCorpCode(), user.getLoginName(), passwordDecrypt, "CloudStudy", AppUtil.getAppClientInfo());
                SdkContext.attributes.put("session_", session_);
            } catch (Exception e) {
                // A login failure is only logged, and the sync still runs afterwards.
                LoggerUtils.error("执行登录接口loginV2出错：", e);
            } finally {
                SdkContext.connectionTimeout = orgTime;
            }
        }
    }

    private class SyncCourseStudyRecordThread extends Thread {
        /**
         * It holds milliseconds from Date.getTime, despite the name.
         */
        private long nowTimeSeconds;

        private SyncCourseStudyRecordThread(long nowTimeSeconds) {
            this.nowTimeSeconds = nowTimeSeconds;
        }

        @Override
        public void run() {
            if (!ApplicationContext.isOnlineLogin) {
                setSessionId();
            }
            boolean syncSuccess = syncCourseStudyRecord();
            if (syncSuccess) {
                // The time is saved only on success, so a failed sync is retried at the next
                // qualifying connectivity change.
                SharedPreferenceUtils.setMemory("backstage_sync_study_record_time", nowTimeSeconds);
            }
        }
    }
}
