package com.galmetra.android.defaults.me.model.domain;

/**
 * 我的学习统计分析报告中的一项
 */
public class MeStudyAnalysis {
	/** 统计项名称 */
	private String itemName;
	/** 统计值 */
	private String itemValue;
}
