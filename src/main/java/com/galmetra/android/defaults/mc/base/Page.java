/*
 * Holds one page of list results plus the paging state. Until set, pageNo is 1, pageSize is 10,
 * hasNext is false and rows is null.
 */
package com.galmetra.android.defaults.mc.base;

import java.util.List;

/**
 * 分页数据（页码从1开始）
 */
public class Page<T> {
	private int pageNo = 1;
	private int pageSize = 10;
	private boolean hasNext;
	private List<T> rows;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}
}
