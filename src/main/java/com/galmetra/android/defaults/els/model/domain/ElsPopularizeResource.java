package com.galmetra.android.defaults.els.model.domain;

/**
 * 推广课程资源（ElsService.loadPopularizeCourse 的元素，无人调用）
 */
public class ElsPopularizeResource {
}
