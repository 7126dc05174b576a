/*
 * Changes the user's password. The submit button checks the three fields locally, then calls
 * UserService.modifyUserPassword in the background. On success, the saved user gets the encrypted
 * new password and the page closes with a toast. On failure, the server's reason or a generic text
 * goes to the message view. The submit button is disabled while the request runs and enabled again
 * when it ends.
 */
package com.galmetra.android.defaults.me.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.domain.SdkException;

/**
 * 修改密码：原密码、新密码、确认新密码
 */
public class MeModifyPasswordActivity extends BaseActivity {

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText repeatPasswordEdit;
	private TextView messageView;
	private View submitBtn;

	@Override
	public void init() {
		setContentView(R.layout.me_modify_password);
		initFinishBtn(R.id.me_modify_password_back);
		oldPasswordEdit = (EditText) findViewById(R.id.me_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.me_new_password);
		repeatPasswordEdit = (EditText) findViewById(R.id.me_repeat_password);
		messageView = (TextView) findViewById(R.id.me_modify_password_message);
		submitBtn = findViewById(R.id.me_modify_password_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
	}

	/**
	 * 检查输入：有空的为 me_password_empty，两次新密码不同为 me_password_not_same，通过为0
	 */
	static int checkPasswords(String oldPassword, String newPassword, String repeatPassword) {
		// Emptiness is checked before matching, so "", "a", "b" yields me_password_empty.
		// Whitespace counts as content.
		if (oldPassword.length() == 0 || newPassword.length() == 0 || repeatPassword.length() == 0) {
			return R.string.me_password_empty;
		}
		if (!newPassword.equals(repeatPassword)) {
			return R.string.me_password_not_same;
		}
		return 0;
	}

	private void modifyPassword() {
		final String oldPassword = oldPasswordEdit.getText().toString();
		final String newPassword = newPasswordEdit.getText().toString();
		int error = checkPasswords(oldPassword, newPassword, repeatPasswordEdit.getText().toString());
		// Local errors show at once and no request is sent.
		if (error != 0) {
			messageView.setText(error);
			return;
		}
		// Prevents a second submit while the request runs; onPostExecute enables the button again
		// in both outcomes.
		submitBtn.setEnabled(false);
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				try {
					UserService service = ServiceManager.getService(UserService.class);
					service.modifyUserPassword(oldPassword, newPassword, ApplicationContext.getUserId());
				} catch (SdkException e) {
					// 服务器的拒绝原因 "cause:...;"
					String message = e.getSimpleMessage();
					// Without a "cause:" marker, or when there is no message at all, the generic
					// failure text is used.
					int index = message == null ? -1 : message.indexOf("cause:");
					if (index < 0) {
						return getString(R.string.me_modify_password_failed);
					}
					message = message.substring(index + "cause:".length());
					// Takes what follows "cause:" and drops one trailing semicolon, so "error
					// cause:old password wrong;" gives "old password wrong".
					return message.endsWith(";") ? message.substring(0, message.length() - 1) : message;
				} catch (Exception e) {
					return getString(R.string.me_modify_password_failed);
				}
				// 保存的用户也改为新密码，下次登录（含离线、自动登录）用新密码
				UserInfo user = ApplicationContext.getUser();
				// Reached only after the server accepted the change. Without a stored user there
				// is nothing to update.
				if (user != null) {
					// The password is stored through DesEncrypt and written back with setUser.
					user.setPassword(DesEncrypt.encrypt(newPassword, "tbc"));
					ApplicationContext.setUser(user);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String error) {
				submitBtn.setEnabled(true);
				// A non-null result is an error message, and the page stays open for another try.
				if (error != null) {
					messageView.setText(error);
					return;
				}
				ActivityUtils.showShortMessage(getString(R.string.me_modify_password_success));
				finish();
			}
		}.execute();
	}
}
