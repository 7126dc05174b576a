/*
 * Message screen that shows only whether SocketManager currently has a logged-in user. The state
 * is read once when init runs and does not update while the screen stays open.
 */
package com.galmetra.android.defaults.eim.view;

import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.eim.service.SocketManager;
import com.galmetra.android.defaults.mc.activity.BaseActivity;

/**
 * 消息页：没有聊天服务器，只显示消息连接的状态
 */
public class EimChatActivity extends BaseActivity {

	@Override
	public void init() {
		setContentView(R.layout.eim_chat);
		initFinishBtn(R.id.eim_chat_return_btn);
		TextView state = (TextView) findViewById(R.id.eim_chat_state);
		state.setText(SocketManager.instance().isLogin() ? R.string.eim_chat_online : R.string.eim_chat_offline);
	}
}
