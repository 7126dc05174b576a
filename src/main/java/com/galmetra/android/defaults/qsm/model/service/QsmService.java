package com.galmetra.android.defaults.qsm.model.service;

import java.util.List;

/**
 * 调查问卷服务
 */
public interface QsmService {

	/**
	 * 当前用户可参加（已开始、未结束）的问卷的id
	 */
	List<String> loadOpenSurveyIds();
}
