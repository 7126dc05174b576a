/*
 * Groups the rows a sync must add, update and delete locally for one entity type T. Each of the
 * three lists is null until set, so consumers must check each one before iterating.
 */
package com.galmetra.android.defaults.els.model.domain;

import java.util.List;

/**
 * 课程同步结果：需要在本地插入、更新、删除的数据
 */
public class ElsSyncDetail<T> {
	/** 新增 */
	private List<T> addList;
	/** 更新 */
	private List<T> updateList;
	/** 删除 */
	private List<T> deleteList;

	public List<T> getAddList() {
		return addList;
	}

	public void setAddList(List<T> addList) {
		this.addList = addList;
	}

	public List<T> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(List<T> updateList) {
		this.updateList = updateList;
	}

	public List<T> getDeleteList() {
		return deleteList;
	}

	public void setDeleteList(List<T> deleteList) {
		this.deleteList = deleteList;
	}

}
