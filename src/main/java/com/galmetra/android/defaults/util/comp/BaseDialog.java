/*
 * Dialog in the app's own style, built from the uc_dialog layout: a title, an optional extra
 * layout or message text, and cancel and confirm buttons. Both buttons dismiss the dialog until
 * setPositiveButton replaces the confirm action.
 */
package com.galmetra.android.defaults.util.comp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmetra.android.defaults.R;

/**
 * 应用风格的对话框：标题、内容（布局或文字）、取消与确定按钮
 */
public class BaseDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private Button positiveBtn;
	private Button cancelBtn;

	public BaseDialog(Activity activity, int layoutResId) {
		super(activity);
		// Must come before setContentView, or Android refuses the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_dialog);
		titleView = (TextView) findViewById(R.id.uc_dialog_title);
		messageView = (TextView) findViewById(R.id.uc_dialog_message);
		positiveBtn = (Button) findViewById(R.id.uc_dialog_ok);
		cancelBtn = (Button) findViewById(R.id.uc_dialog_cancel);
		// Zero means no extra layout; any other id is inflated into the content container.
		if (layoutResId != 0) {
			getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.uc_dialog_content));
		}
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		cancelBtn.setOnClickListener(dismiss);
		positiveBtn.setOnClickListener(dismiss);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	/** 只显示一个按钮 */
	public void setOneBtn(boolean oneBtn) {
		cancelBtn.setVisibility(oneBtn ? View.GONE : View.VISIBLE);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveBtn.setText(text);
		// Replaces the default dismiss, so a listener that should close the dialog must call
		// dismiss itself.
		positiveBtn.setOnClickListener(listener);
	}
}
