/*
 * Collects corp code, login name and password on the login screen and sends them through
 * LoginCtrl. With no network, it checks them against the locally stored user and hands a match to
 * WelcomeCtrl's auto-login. init sets the content view, starts a version check, creates the
 * controller, then wires the fields, the prefilled last user, the login button and the corp
 * spinner in that order. The spinner listener and validate share the corpCode field, which falls
 * back to a resource value when nothing was selected. Page start/end and resume/pause are reported
 * to MobclickAgent.
 */
package com.galmetra.android.defaults.uc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.sys.util.AppSystemAnnouncementUtil;
import com.galmetra.android.defaults.sys.util.SysUtil;
import com.galmetra.android.defaults.uc.ctrl.LoginCtrl;
import com.galmetra.android.defaults.uc.ctrl.WelcomeCtrl;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.button.TbcButton;
import com.galmetra.android.mc.comp.edit.EditTextWithClear;
import com.galmetra.android.mc.net.NetUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {
	
	public static boolean isSetingCondition = false;

	protected EditTextWithClear corpCodeText;
	protected EditTextWithClear loginNameText;
	protected EditTextWithClear passwordText;
	
	protected String corpCode;
	protected String loginName;
	protected String password;
	
	
	protected LoginCtrl ctrl;
	protected CheckBox autoLogin;
	
	private Spinner sp_corp;
	
	private Context mContext = this;
	/**
	 * The runtime class name is used, so a subclass reports its pages under its own name.
	 */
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
	
	@Override
	public void init() {
		SysUtil.setContentView(this);
		initData();
		// setContentView must come first because initComponent looks views up by id, and ctrl must
		// exist before any click reaches clickLoginBtn.
		initComponent();
	}
	
	private void initData() {
		//每次登录自动检测更新
		AppSystemAnnouncementUtil announcementUtil = new AppSystemAnnouncementUtil(this);
		announcementUtil.regularCheckAppVersion();		
		ctrl = new LoginCtrl(this);
	}
	
	private void initComponent() {
		initLoginItem();
		// showLastUserInfo writes into loginNameText and autoLogin, so it must run after
		// initLoginItem has found them.
		showLastUserInfo();
		initLoginBtn();
		initCorp();
	}

	private void initCorp() {
		sp_corp = (Spinner)findViewById(R.id.spinner_corp);
		String[] mItems = getResources().getStringArray(R.array.corpCode);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.custom_spinner_item, mItems);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		sp_corp.setAdapter(adapter);
		
		sp_corp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				String[] corp = getResources().getStringArray(R.array.corpCode);
				// position indexes the same corpCode array that backs the adapter, so the chosen
				// label is read directly. One site label is then replaced by the code vkgroup.
				corpCode = corp[position];
				if(corpCode.equals("联盟公用站点")){
					corpCode = "vkgroup";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				sp_corp = (Spinner)findViewById(R.id.spinner_corp);
				
			}
		});
	}

	protected void initLoginItem() {
		autoLogin = (CheckBox) findViewById(R.id.login_auto_login);
		loginNameText = (EditTextWithClear) findViewById(R.id.login_loginName);
		passwordText = (EditTextWithClear) findViewById(R.id.login_password);
		
		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				// Only the keyboard's Done action triggers login. Returning true consumes every
				// editor action, including ones ignored here.
				case EditorInfo.IME_ACTION_DONE:
					clickLoginBtn();
					break;
				}
				return true;
			}
		});
	}
	
	protected void showLastUserInfo() {
		if(ApplicationContext.getUser() != null){
			UserInfo userInfo = ApplicationContext.getUser();
			String showCorpCode = userInfo.getShowCorpCode();
			if(!StringUtils.isEmpty(showCorpCode)){
			}
			loginNameText.setText(userInfo.getLoginName());
			// The checkbox shows the stored auto-login flag, so the user's previous choice is
			// kept.
			autoLogin.setChecked(userInfo.getAutoLogin());
		}
	}
	
	protected void initLoginBtn() {
		TbcButton loginButton = (TbcButton)findViewById(R.id.login_login_btn);
		setLoginBtnBg(loginButton);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLoginBtn();
			}
		});
	}
	
	private void setLoginBtnBg(View loginButton) {
		// The cast throws ClassCastException unless the layout gives the button a GradientDrawable
		// background. Setting its color keeps the shape defined in the layout.
		GradientDrawable gd = (GradientDrawable) loginButton.getBackground();
		gd.setColor(ResourcesUtils.getColor(R.color.themeColor));
	}
	
	private void clickLoginBtn(){
		// validate fills loginName, password and corpCode, so the fields read below are only
		// current after it runs.
		if (validate()) {
			UserInfo loginInfo = new UserInfo();
			loginInfo.setCorpCode(corpCode);
			loginInfo.setLoginName(loginName);
			loginInfo.setPassword(password);
			loginInfo.setAutoLogin(autoLogin.isChecked());
			
			SysUtil.setSysConfig();
			// The SDK server is switched to the chosen corp before both the online login and the
			// offline check.
			ApplicationContext.updateSdkServer(corpCode);
			if(NetUtils.isNetworkConnected()){
				ctrl.loginUser(loginInfo);
			}else{
				// Offline path: the stored password is DES-decrypted and compared with the typed
				// one, and corp code, login name and password must all match the stored user. For
				// example, the right name and password under a different corp code still shows the
				// wrong-credentials message.
				UserInfo userInfo = ApplicationContext.getUser();
				if(userInfo != null){
					String desStoragePassword = DesEncrypt.decrypt(userInfo.getPassword(), "tbc");
					if(corpCode.equals(userInfo.getCorpCode()) && loginName.equals(userInfo.getLoginName()) &&
							password.equals(desStoragePassword)){
						WelcomeCtrl ctrl = new WelcomeCtrl(this);
						ctrl.autoLogin(userInfo);
					}else{
						ActivityUtils.showShortMessage("账号或密码错误");
					}
				}else{
					// With no stored user there is nothing to check offline, so a link-failed
					// message is shown.
					ActivityUtils.showShortMessage(R.string.link_failed);
				}
			}
			
		}
	}
	
	private boolean validate() {
		loginName = loginNameText.getText().toString();
		password = passwordText.getText().toString();
		boolean result = true;
		// An empty corpCode, such as before the spinner has reported a selection, falls back to
		// the customCorpCode resource.
		if(StringUtils.isEmpty(corpCode)){
			corpCode = ResourcesUtils.getString(R.string.customCorpCode);
		}
		// Checks run in the order corp code, login name, password, and only the first failure is
		// reported.
		if(StringUtils.isBlank(corpCode)){
			ActivityUtils.showShortMessage("请选择联盟站点");
			result = false;
		}else if(StringUtils.isBlank(loginName)){
			ActivityUtils.showShortMessage(ResourcesUtils.getString(R.string.login_validate_loginName_null));
			loginNameText.setFocusable(true);
			result = false;
		}else if(StringUtils.isBlank(password)){
			ActivityUtils.showShortMessage(ResourcesUtils.getString(R.string.login_validate_password_null));
			passwordText.setFocusable(true);
			result = false;
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// 返回键弹出退出确认对话框
		Utils.showQuitDialog(LoginActivity.this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
