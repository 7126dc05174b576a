package com.galmetra.android.defaults.uc.view;

/**
 * 另一个登录页（与LoginActivity相同的登录表单），不接收会话过期的消息
 */
public class LoginWebActivity extends LoginActivity {
}
