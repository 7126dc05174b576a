/*
 * Generic wrapper for sync responses; EmsService.loadExamsAfter returns the changed exams in
 * results.
 */
package com.galmetra.android.defaults.ems.model.domian;

import java.util.List;

/**
 * 同步接口的结果：同步得到的对象列表
 */
public class OpenSyncResult<T> {
	/** 同步得到的对象 */
	private List<T> results;

	public List<T> getResults() {
		return results;
	}

	public void setResults(List<T> results) {
		this.results = results;
	}
}
