/*
 * Builds the settings screen. init sets the layout, wires each row and switch to a SetCtrl created
 * on this activity, and records the settings module in Umeng analytics. Row clicks pass straight
 * to SetCtrl. The two checkboxes are first set from values read through AppDao, and each later
 * change is saved. onResume and onPause pair Umeng page start and end calls under the class name.
 */
package com.galmetra.android.defaults.me.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.me.ctrl.SetCtrl;
import com.galmetra.android.defaults.util.umeng.util.UmengUtil;
import com.galmetra.android.mc.util.AppUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面.
 *
 */
public class MeSettingAcitvity extends BaseActivity {
    /**
     * 上下文.
     */
    private Context mContext = this;

    /**
     * 页面名称.
     */
    private String mPageName = getClass().getName();

    /**
     * Created in initComponent before any listener is attached; every click handler calls into it.
     */
    SetCtrl setCtrl;

    /**
     * Decides whether the preview-download row and its divider view are shown; false hides both.
     */
    private boolean flag = false;

    /**
     * 初始化控件.
     */
    @Override
    public void init() {
        // The layout must be set before initComponent, because every findViewById call there
        // depends on it.
        setContentView(R.layout.home_setting_activity);
        initComponent();
            /*友盟统计设置模块的结束*/
        enterModuleEnd();
    }

    /**
     * 初始化主界面控件.
     */
    private void initComponent() {
        // setCtrl is created first because each init method below attaches listeners that call it.
        setCtrl = new SetCtrl(this);
        initMenuBtn();
        initSynchronizeDataLayout();
        initClearCacheLayout();
        initModifyPasswordLayout();
        initCheckAppVersionLayout();
        initLaunchHelpPageLayout();
        initPreviewDownloadImageLayout();
        initDownloadRemindingLayout();
        initMsgPushLayout();
        initLogoutBtn();
    }

    /**
     * 设置返回按钮.
     */
    private void initMenuBtn() {
        TextView returnBtn = (TextView) findViewById(R.id.home_setting_index_menu_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only finishes this activity.
                finish();
            }
        });
    }

    /**
     * 设置同步按钮.
     */
    private void initSynchronizeDataLayout() {
        RelativeLayout syncDataLayout = (RelativeLayout) findViewById(R.id.home_setting_data_layout);
        syncDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCtrl.syncData();
            }
        });
    }

    /**
     * 设置清除缓存按钮.
     */
    private void initClearCacheLayout() {
        RelativeLayout clearCacheLayout = (RelativeLayout) findViewById(R.id.home_setting_cache_layout);
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCtrl.clearCache();
            }
        });
    }

    /**
     * 设置修改密码按钮.
     */
    private void initModifyPasswordLayout() {
        RelativeLayout modifyPasswordLayout = (RelativeLayout) findViewById(R.id.home_setting_password_layout);
        modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCtrl.modifyPassword();
            }
        });
    }

    /**
     * 设置版本验证按钮.
     */
    private void initCheckAppVersionLayout() {
        //当前版本文字显示
        TextView showVersionTextView = (TextView) findViewById(R.id.home_setting_show_version_textview);
        // Fills the version name and the version code into separate resource patterns and shows
        // the two results joined in one TextView.
        String verSion = String.format(ResourcesUtils.getString(R.string.current_version),
                AppUtils.getVersionName(this));
        String code = String.format(ResourcesUtils.getString(R.string.bulid), AppUtils.getVersionCode(this));
        showVersionTextView.setText(verSion + code);

        //版本验证按钮
        RelativeLayout checkAppVersion = (RelativeLayout) findViewById(R.id.home_setting_version_layout);
        checkAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCtrl.checkAppVersion();
            }
        });
    }

    /**
     * 设置使用帮助按钮.
     */
    private void initLaunchHelpPageLayout() {
        RelativeLayout helpLayout = (RelativeLayout) findViewById(R.id.home_setting_helper_layout);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCtrl.startHelper();
            }
        });
    }

    /**
     * 预览下载图片布局.
     */
    private void initPreviewDownloadImageLayout() {
        RelativeLayout downloadLayout = (RelativeLayout) findViewById(R.id.home_setting_show_download_image);
        View view = findViewById(R.id.home_setting_download_view);
        // With flag false, the row and view are set to GONE. The click listener is still attached
        // below, so showing the row later needs only a visibility change.
        if (!flag) {
            downloadLayout.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCtrl.startPreviewDownloadImage();
            }
        });
    }

    /**
     * 设置下载提醒.
     */
    private void initDownloadRemindingLayout() {
        // The checkbox shows the negation of the stored NETWORK_REMINDER value, which mirrors
        // setNetworkReminder saving the inverse of isChecked. For example, a stored true shows as
        // unchecked.
        CheckBox setItemSwitch = (CheckBox) findViewById(R.id.home_setting_switch_checkbox);
        // The listener fires only on changes. The initial checked state is the user's stored one, and
        // each toggle is saved at once.
        setItemSwitch.setChecked(!new AppDao().getMobileNetworkReminder("NETWORK_REMINDER"));
        setItemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setCtrl.setNetworkReminder(isChecked);
            }
        });

    }

    /**
     * 设置消息推送.
     */
    private void initMsgPushLayout() {
        CheckBox msgPushSwitch = (CheckBox) findViewById(R.id.home_setting_msg_push_switch_checkbox);
        // MSG_PUSH is shown as stored, without inversion, to match setMsgPushSwitch. setChecked
        // runs before the listener is attached, so loading the value does not trigger a save.
        msgPushSwitch.setChecked(new AppDao().getMobileNetworkReminder("MSG_PUSH"));
        msgPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setCtrl.setMsgPushSwitch(isChecked);
            }
        });
    }

    /**
     * 设置退出.
     */
    private void initLogoutBtn() {
        LinearLayout exitLogout = (LinearLayout) findViewById(R.id.home_setting_logout_btn);
        exitLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logout confirmation and the return to login are handled inside SetCtrl.
                setCtrl.quitLogin();
            }
        });
    }
    
    /**
     * 友盟相关：页面统计开始.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page start is recorded before the session resume, and onPause ends the same page
        // name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);

    }

    /**
     * 友盟相关：页面统计结束.
     * 与<code>onPageStart</code>需配对使用.
     */
    @Override
    public void onPause() {
        super.onPause();
        // mPageName is the same class name used in onResume, so the start and end calls match.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
    
    /**
     * 设置模块统计结束.
     */
    private void enterModuleEnd() {
        // Reports the end of entry into the settings module, using the name of the app_setting
        // enum constant as the module code; init calls this once after the components are set up.
        UmengUtil umengUtil = new UmengUtil(mContext);
        umengUtil.moduleEnterEnd(AppCode.app_setting.name());
    }
}
