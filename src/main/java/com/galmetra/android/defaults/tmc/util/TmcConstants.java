package com.galmetra.android.defaults.tmc.util;

/**
 * 微课模块常量
 */
public class TmcConstants {

	/** 进入选课中心的入口类型（Intent 参数名） */
	public static String ENTRANCE_TYPE = "entrance_type";

	/** 简介页面：true 时隐藏【选课并进入】按钮（Intent 参数名） */
	public static final String COURSE_SUMMARY = "course_summary";
}
