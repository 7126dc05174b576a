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

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
