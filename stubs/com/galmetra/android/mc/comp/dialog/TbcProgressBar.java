// Stand-in for the maker's mc library: modal "loading" dialog with a message and a cancel button.
package com.galmetra.android.mc.comp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetra.android.mc.R;

/**
 * 加载中对话框：转圈、提示信息和取消按钮。
 */
public class TbcProgressBar extends Dialog {

	private TextView messageView;
	private Button cancelBtn;

	public TbcProgressBar(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(getContext()));
		messageView = new TextView(getContext());
		messageView.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(messageView);
		cancelBtn = new Button(getContext());
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancelBtn);
		setContentView(root);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/** 点击取消按钮时的处理，由调用方负责关闭对话框 */
	public void setCancelBtnListener(View.OnClickListener listener) {
		cancelBtn.setOnClickListener(listener);
	}
}
