/*
 * Holds the server's latest version string, download URL and release notes.
 * AppSystemAnnouncementUtil compares the version with the installed one and shows the notes and
 * URL in its update dialog.
 */
package com.galmetra.android.defaults.sys.model.domain;

/**
 * 服务器发布的最新版本
 */
public class AppVersion {
	private String version;
	private String url;
	private String releaseNotes;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReleaseNotes() {
		return releaseNotes;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}
}
