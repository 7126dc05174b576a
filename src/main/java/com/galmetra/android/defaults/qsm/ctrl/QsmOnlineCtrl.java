/*
 * Fetches the ids of the surveys the current user can join from QsmService and stores how many
 * there are as the qsm_user reminder through AppDao. Any exception is logged and reported as
 * false, and a failure while loading skips the update.
 */
package com.galmetra.android.defaults.qsm.ctrl;

import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.qsm.model.service.QsmService;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.List;

public class QsmOnlineCtrl {

	/**
	 * 同步问卷：从服务端取当前用户可参加的问卷，其个数存为 qsm_user 的数字提醒
	 *
	 * @return 是否成功；失败时提醒不变
	 */
	public boolean syncQsmSurveys() {
		try {
			List<String> surveyIds = ServiceManager.getService(QsmService.class).loadOpenSurveyIds();
			// A null list counts as zero and stores "0". Three ids store "3".
			AppDao.updateAppReminder(AppCode.qsm_user.name(), String.valueOf(surveyIds == null ? 0 : surveyIds.size()));
			return true;
		} catch (Exception e) {
			LoggerUtils.error("同步问卷出错，接口为：loadOpenSurveyIds", e);
			return false;
		}
	}
}
