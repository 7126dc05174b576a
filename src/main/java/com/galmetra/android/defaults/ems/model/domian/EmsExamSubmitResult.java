/*
 * Per-paper result returned by batchSubmit. EmsExamActivity treats a submit as successful only
 * when resultCode equals "success", and then shows userScore and passed.
 */
package com.galmetra.android.defaults.ems.model.domian;

/**
 * 提交答卷后服务器返回的每份答卷的结果
 */
public class EmsExamSubmitResult {
	/** 答卷id */
	private String examResultId;
	/** 考试id */
	private String examId;
	/** 结果码：success / error */
	private String resultCode;
	/** 得分 */
	private Double userScore;
	/** 是否通过 */
	private Boolean passed;

	public void setExamResultId(String examResultId) {
		this.examResultId = examResultId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public Double getUserScore() {
		return userScore;
	}

	public void setUserScore(Double userScore) {
		this.userScore = userScore;
	}

	/**
	 * A null value is shown as not passed by the exam screen.
	 */
	public Boolean getPassed() {
		return passed;
	}

	public void setPassed(Boolean passed) {
		this.passed = passed;
	}
}
