/*
 * Fetches exam data from EmsService and stores it locally through one EmsDao. syncExams replaces
 * the user's exam list, and submitPapers sends papers in one batch. loadPaper and loadLastPaper
 * return a Pair whose first element is an error code: empty when none was recorded, otherwise
 * either an SdkException code or DB_ERROR_PAPER.
 */
package com.galmetra.android.defaults.ems.ctrl;

import android.util.Pair;

import com.galmetra.android.defaults.ems.model.dao.EmsDao;
import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.model.domian.EmsExamSubmitResult;
import com.galmetra.android.defaults.ems.model.domian.EmsPaper;
import com.galmetra.android.defaults.ems.model.domian.OpenSyncResult;
import com.galmetra.android.defaults.ems.model.service.EmsService;
import com.galmetra.android.defaults.util.ListUtil;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.domain.SdkException;

import java.util.ArrayList;
import java.util.List;

public class EmsOnlineCtrl {
	EmsDao emsDao = new EmsDao();

	/**
	 * 加载所有考试
	 * 此处比较特殊，由于已有本地数据，不在使用增量接口
	 * @return 是否同步成功
	 */
	public boolean syncExams() {
		OpenSyncResult emsResult;

		try {
			EmsService emsService = ServiceManager.getService(EmsService.class);
			//获取考试信息不使用增量同步接口
			emsResult = emsService.loadExamsAfter(1000000000000L);
		} catch (Exception e) {
			LoggerUtils.error("执行接口loadExamsAfter出错：", e);
			// A failed call returns here, before any local exam row is read or deleted.
			return false;
		}
		// Stays true on a null or empty response, which keeps the old local list as it is.
		boolean flag = true;
		if (emsResult != null && !ListUtil.isEmptyList(emsResult.getResults())) {
			//保留已参加未提交考试的退出考试时间
			List<EmsExam> emsExams = emsDao.getExams();
			// Must run before deleteExams. Each stored join_unsubmit exam that has an exit time
			// passes that time to the incoming exam with the same examId.
			for(int i=0;i<emsExams.size();i++){
				if(emsExams.get(i).getStatus().equals("join_unsubmit")&&emsExams.get(i).getExitExamTime()!=null){
					// 按考试id对应到新取得的考试
					for (Object exam : emsResult.getResults()) {
						if (emsExams.get(i).getExamId().equals(((EmsExam) exam).getExamId())) {
							((EmsExam) exam).setExitExamTime(emsExams.get(i).getExitExamTime());
						}
					}
				}
			}

			boolean resDelete = emsDao.deleteExams();
			boolean resSave = emsDao.saveOrReplaceExams(emsResult.getResults());
			flag = resDelete && resSave;
		}

		return flag;
	}

	/**
	 * 加载考试的试卷并保存到本地
	 * @param emsExam 考试
	 * @return 错误码及试卷
	 */
	public Pair<String, EmsPaper> loadPaper(EmsExam emsExam) {
		String errorCode = "";
		String examId = emsExam.getExamId();
		EmsPaper emsPaper = null;
		List<EmsPaper> emsPapers = new ArrayList<EmsPaper>();

		try {
			EmsService emsService = ServiceManager.getService(EmsService.class);
			emsPapers = emsService.loadPapers(examId);
		} catch (SdkException e) {
			LoggerUtils.error(examId, "获取考试id为：" + examId + "的试卷出错", e);
			errorCode = e.getErrorCode();
		} catch (Exception e) {
			LoggerUtils.error(examId, "获取考试id为：" + examId + "的试卷出错", e);
		}

		// Only the first paper is used. If loadPapers throws, emsPapers stays the initial empty
		// list, so a non-SDK failure yields an empty code and a null paper, the same as no paper
		// found.
		if (!ListUtil.isEmptyList(emsPapers)) {
			emsPaper = emsPapers.get(0);
			//保存试卷
			boolean saveResult = emsDao.saveOrReplacePaperAndAnswer(emsPaper);
			if(!saveResult){
				// The fetched paper is still returned in the pair when its local save fails.
				errorCode = "DB_ERROR_PAPER";
			}
		}
		return new Pair<String, EmsPaper>(errorCode, emsPaper);
	}

	/**
	 * 
	 * 获取上次提交的答卷信息
	 *
	 * @param emsExam 考试
	 * @return 错误码及上次提交的答卷
	 */
	public Pair<String, EmsPaper> loadLastPaper(EmsExam emsExam) {
		String errorCode = "";
		String examId = emsExam.getExamId();
		EmsPaper emsPaper = null;
		try {
			EmsService emsService = ServiceManager.getService(EmsService.class);
			emsPaper = emsService.getLastPaper(examId);
		} catch (SdkException e) {
			LoggerUtils.error(examId, "获取答卷出错:", e);
			errorCode = e.getErrorCode();
		} catch (Exception e) {
			LoggerUtils.error(examId, "获取答卷出错:", e);
		}
		// Runs even after a failed fetch. A null paper saves as false, so it is reported as
		// DB_ERROR_PAPER unless an SDK code was already set, which takes precedence.
		boolean saveResult = emsDao.saveOrReplacePaperAndAnswer(emsPaper);
		if("".equals(errorCode) && !saveResult){
			errorCode = "DB_ERROR_PAPER";
		}
		return new Pair<String, EmsPaper>(errorCode, emsPaper);
	}

	/**
	 * 提交答卷数据
	 *
	 * @param emsPapers 要提交的答卷
	 * @return List<EmsExamSubmitResult> 提交成绩时服务器端返回的信息
	 */
	public List<EmsExamSubmitResult> submitPapers(List<EmsPaper> emsPapers) {
		List<EmsExamSubmitResult> emsToExamSubmitResults = new ArrayList<EmsExamSubmitResult>();

		try {
			EmsService emsService = ServiceManager.getService(EmsService.class);
			emsToExamSubmitResults = emsService.batchSubmit(emsPapers);
		} catch (Exception e) {
			// On failure, one result with the first paper's examResultId and result code error is
			// returned, so emsPapers must hold at least one paper.
			LoggerUtils.error("执行考试接口batchSubmit出错：", e);
			EmsExamSubmitResult emsExamSubmitResult = new EmsExamSubmitResult();
			emsExamSubmitResult.setExamResultId(emsPapers.get(0).getExamResultId());
			emsExamSubmitResult.setResultCode("error");
			emsToExamSubmitResults.add(emsExamSubmitResult);
		}
		return emsToExamSubmitResults;
	}
}
