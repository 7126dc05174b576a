package com.galmetra.android.defaults.ems.model.service;

import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.model.domian.EmsExamSubmitResult;
import com.galmetra.android.defaults.ems.model.domian.EmsPaper;
import com.galmetra.android.defaults.ems.model.domian.OpenSyncResult;

import java.util.List;

/**
 * 考试服务
 */
public interface EmsService {
	/**
	 * 获取当前用户在该时间之后有变化的考试
	 * @param time 时间（毫秒）
	 */
	OpenSyncResult<EmsExam> loadExamsAfter(long time);

	/**
	 * 获取考试的试卷（开始或继续作答的答卷）
	 */
	List<EmsPaper> loadPapers(String examId);

	/**
	 * 获取考试上次提交的答卷，没有时为null
	 */
	EmsPaper getLastPaper(String examId);

	/**
	 * 批量提交答卷并评分
	 * @return 每份答卷的结果
	 */
	List<EmsExamSubmitResult> batchSubmit(List<EmsPaper> papers);
}
