/*
 * Pairs a category id with its name; AllCoursesService.loadCategories returns these, and
 * loadCourses filters by the id.
 */
package com.galmetra.android.defaults.els.model.domain;

/**
 * 课程分类
 */
public class ElsCourseCategory {
	/** 分类id */
	private String id;
	/** 分类名称 */
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
