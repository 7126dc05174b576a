package com.galmetra.android.defaults.ems.model.domian;

/**
 * 考试对象的附件（表 ems_attachment）
 */
public class EmsAttachment {
	/** 附件id */
	private String attachmentId;
	/** 所属对象id */
	private String objectId;
	/** 所属对象类型 */
	private String objectType;
	/** 文件名 */
	private String fileName;
	/** 地址 */
	private String url;
}
