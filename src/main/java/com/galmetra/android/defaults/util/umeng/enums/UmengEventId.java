package com.galmetra.android.defaults.util.umeng.enums;

/**
 * 友盟统计事件
 */
public enum UmengEventId {
	/** 登录成功（自动登录 on/off） */
	login_success,
	/** 登录的企业 */
	login_corp
}
