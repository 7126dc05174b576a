/*
 * Backs the actions of a settings screen for the one Activity passed to the constructor. Those
 * actions are: clearing cached images and comment-reply drafts after a confirm dialog, logging
 * out, opening the password and help screens, and saving per-user switches through AppDao. Two
 * actions do their work in a ProgressAsyncTask. The version check compares the server's version
 * with the installed one and, when the server's is newer, opens an update dialog whose button
 * downloads from the returned URL. The data sync runs three sync calls in order and shows a short
 * message on failure. updateUserFace is static and needs no Activity.
 */
package com.galmetra.android.defaults.me.ctrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.model.dao.ElsCommentDao;
import com.galmetra.android.defaults.ems.ctrl.EmsOnlineCtrl;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.async.ProgressAsyncTask;
import com.galmetra.android.defaults.me.view.MeModifyPasswordActivity;
import com.galmetra.android.defaults.qsm.ctrl.QsmOnlineCtrl;
import com.galmetra.android.defaults.sys.ctrl.AppOnlineCtrl;
import com.galmetra.android.defaults.sys.model.domain.AppVersion;
import com.galmetra.android.defaults.uc.model.domain.AppCommonInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.uc.view.HelpActivity;
import com.galmetra.android.defaults.util.AppFilePath;
import com.galmetra.android.defaults.util.AppUtil;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.DialogUtils;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.defaults.util.comp.BaseDialog;
import com.galmetra.android.defaults.util.comp.SystemAnnouncementDialog;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.file.FileUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.storage.ApplicationCache;
import com.galmetra.android.mc.util.AppUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

/**
 * 设置的控制器
 *
 */
public class SetCtrl {

    /**
     * SetCtrl 上下文.
     */
    Activity activity;

    /**
     * 应用更新对话框标题.
     */
    String versionUpdateTitle;

    /**
     * 带上下文的构造方法.
     * @param activity activity
     */
    public SetCtrl(Activity activity) {
        // Every dialog, progress task and started screen in this class uses this Activity.
        this.activity = activity;
        versionUpdateTitle = ResourcesUtils.getString(R.string.set_version_update_title);
    }

    /**
     * 清除缓存.
     */
    public void clearCache() {
        String title = ResourcesUtils.getString(R.string.set_clear_cache);
        // The dialog body comes from the set_clear_cache layout, and nothing is deleted unless the
        // positive button is pressed.
        final BaseDialog dialog = new BaseDialog(activity, R.layout.set_clear_cache);
        dialog.setTitle(title);
        dialog.setPositiveButton(ResourcesUtils.getString(R.string.ok), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Deletion runs synchronously inside the click handler, before the dialog is
                // closed.
                deleteCacheImage();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 退出登录.
     */
    public void quitLogin() {
        String title = ResourcesUtils.getString(R.string.set_quit_login);
        String message = ResourcesUtils.getString(R.string.set_quit_login_message);
        DialogUtils.Operation operation = new DialogUtils.Operation() {
            @Override
            public void positive() {
                // Returns to the login flow using the application context, then finishes this
                // Activity so the settings screen is closed.
                new Utils().backToReloginWithNoTips(activity.getApplicationContext());
                activity.finish();
            }
            @Override
            public void negative() {
            }
        };
        DialogUtils.showConfirmDialog(activity, operation, title, message);
    }

    /**
     * 删除图片缓存.
     */
    public void deleteCacheImage() {
        // Removes the image cache directory first, then every stored comment-reply draft; the
        // clear-cache action treats both as cache.
        FileUtils.delete(AppFilePath.getImageCachePath());
        new ElsCommentDao().deleteAllCommentReplyDraft();
    }

    /**
     * 检查APP版本.
     */
    public void checkAppVersion() {
        // doInBackground fetches the server's version record, and onPostExecute shows the outcome
        // in the Activity.
        new ProgressAsyncTask<Object, Object, AppVersion>(activity) {   

            @Override
            protected AppVersion doInBackground(Object... params) {
                AppOnlineCtrl ctrl = new AppOnlineCtrl();
                return ctrl.getAppVersion();
            }

            @Override
            protected void onPostExecute(AppVersion appVersion) {
                super.onPostExecute(appVersion);
                // A null result from getAppVersion is reported with the set_not_latest_version
                // message rather than as a separate error.
                if (appVersion == null) {
                    String error = ResourcesUtils.getString(R.string.set_not_latest_version);
                    Utils.showTbcMessageDialog(activity, error);
                 } else {
                    // 检查版本升级
                    String latestAppVersion = appVersion.getVersion();
                    String currentVersion = AppUtils.getVersionName(ApplicationCache.context);
                    // Both version names are converted to integers by AppUtil.getClientVersionInt
                    // so they compare as numbers. The update dialog appears only when the server's
                    // number is strictly greater; an equal or lower server number shows the
                    // latest-version message.
                    int lv = AppUtil.getClientVersionInt(latestAppVersion);
                    int cv = AppUtil.getClientVersionInt(currentVersion);
                    if (lv <=  cv) {
                        String lastestVersion = ResourcesUtils.getString(R.string.set_lasetest_version);
                        Utils.showTbcMessageDialog(activity, lastestVersion);
                    } else {
                        showDownloadDialog(appVersion);
                    }
                }
            }
            
        }.execute();
    }

    /**
     * 显示下载对话框.
     * @param appVersion Object
     */
    private void showDownloadDialog(final AppVersion appVersion) {

        SystemAnnouncementDialog dialog = new SystemAnnouncementDialog(activity);
        dialog.setTitle(ResourcesUtils.getString(R.string.app_update_title));
        dialog.setMessage(getUpdateDialogMsg(appVersion));
        dialog.setOneBtn(false);
 
        dialog.setPositiveButton("更新", new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // An empty URL makes the button do nothing, and the dialog is not dismissed here
                 // in either case.
                 if (!StringUtils.isEmpty(appVersion.getUrl())) {
                     Utils.downloadFile(activity, appVersion.getUrl());
                 }
             }
        });
        dialog.show();
    }
    /**
     * 获取更新内容.
     * @param appVersion Object
     * @return 更新对话框的内容
     */
    private String getUpdateDialogMsg(AppVersion appVersion) {
        // For example, version "2.1.0" with notes "Fixes" gives "最新版本为:2.1.0\n更新内容:\nFixes". Blank
        // notes leave only the first line.
        StringBuilder message = new StringBuilder("最新版本为:");
        
        message.append(appVersion.getVersion());
        if(StringUtils.isNotBlank(appVersion.getReleaseNotes())){
            message.append("\n");
            message.append("更新内容:\n");
            message.append(appVersion.getReleaseNotes());
        }
        
        return message.toString();
    }
    /**
     * 修改密码.
     */
    public void modifyPassword() {
        Intent intent = new Intent(activity, MeModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 同步数据.
     */
    public void syncData() {
        new ProgressAsyncTask<Object, Object, Boolean>(activity) {

            @Override
            protected Boolean doInBackground(Object... params) {
                // The three syncs share one try block in this order. The first exception skips the
                // remaining syncs, is logged, and makes the task return false; syncs that already
                // finished are not undone.
                try {
                    EmsOnlineCtrl emsOnlineCtrl = new EmsOnlineCtrl();
                    emsOnlineCtrl.syncExams();
                    QsmOnlineCtrl qsmOnlineCtrl = new QsmOnlineCtrl();
                    qsmOnlineCtrl.syncQsmSurveys();
                    ElsSyncCtrl elsOnlineCtrl = new ElsSyncCtrl();
                    elsOnlineCtrl.syncCourseAndRecord();
                } catch (Exception e) {
                    LoggerUtils.error("同步数据出错：", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only failure is reported; success shows nothing beyond the progress task ending.
                if (!result) {
                    ActivityUtils.showShortMessage("同步数据失败");
                }
            }
        }.execute();
    }

    /**
     * 网络提醒.
     * @param isChecked boolean
     */
    public void setNetworkReminder(boolean isChecked) {
        AppCommonInfo info = new AppCommonInfo();
        info.setContentKey("NETWORK_REMINDER");
        // The stored value is the inverse of the checkbox: checked saves "FALSE" under
        // NETWORK_REMINDER, and unchecked saves "TRUE".
        if (isChecked) {
            // 选中为不提醒
            info.setContent("FALSE");
        } else {
            info.setContent("TRUE");
        }
        // Each saved setting is tied to the current user id.
        info.setUserId(ApplicationContext.getUserId());
        new AppDao().saveNetworkReminder(info);
    }

    /**
     * 预览下载图片.
     */
    public void startPreviewDownloadImage() {
        //启动预览下载图片.
        
        Dialog dialog = new Dialog(activity,R.style.add_dialog);
        dialog.setContentView(R.layout.set_preview_download_image);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The window's layout params are changed after show(), and their width is set to the
        // display width so the dialog spans the screen horizontally.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * 消息推送开关，按用户保存（选中为推送）.
     * @param isChecked boolean
     */
    public void setMsgPushSwitch(boolean isChecked) {
        AppCommonInfo info = new AppCommonInfo();
        info.setContentKey("MSG_PUSH");
        // Unlike the network reminder, this value is not inverted: checked saves "TRUE". It goes
        // through the same DAO method as the reminder, but under the MSG_PUSH content key.
        info.setContent(isChecked ? "TRUE" : "FALSE");
        info.setUserId(ApplicationContext.getUserId());
        new AppDao().saveNetworkReminder(info);
    }
    
    /**
     *使用帮助
     */
    public void startHelper() {
        Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);
    }
    
    /**
     * 更新用户头像.
     * @return 是否更新成功
     */
    public static Boolean updateUserFace(String storedFileId) {
        // Any exception from the service lookup or the call returns false and is not logged; true
        // means the call returned without throwing.
        try {
            UserService service = ServiceManager.getService(UserService.class);
            service.updateUserFace(storedFileId);
        } catch (Exception e) {
            return false;
        }
        return true;
        
    }
}
