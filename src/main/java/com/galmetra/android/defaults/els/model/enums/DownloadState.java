/*
 * Lists the states of a chapter video download, from not downloaded to done.
 */
package com.galmetra.android.defaults.els.model.enums;

/**
 * 章节视频的下载状态（按名称存储）
 */
public enum DownloadState {
	UN_DOWNLOAD, WAITING, DOWNLOADING, CANCEL, ERROR, DONE
}
