/*
 * Holds a version check result: version string, download URL, release notes as raw JSON text, and
 * the update content text.
 */
package com.elteto.llgx.ui.personal.entity;

/**
 * 版本信息
 */
public class VersionInfo {

	/**
	 * Kept as text; Util.getVersionName gives the installed version in the same string form.
	 */
	private String version;// 版本号
	private String url;// 下载地址
	private String res;// 更新说明(JSON文本)
	private String content;// 更新内容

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

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
