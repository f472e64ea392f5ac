/*
 * Holds one frequently asked question entry as article id, title, time and icon, all Strings with
 * plain accessors.
 */
package com.elteto.llgx.ui.index.entity;

/**
 * 常见问题
 */
public class QuestionInfo {

	private String article_id;
	private String article_title;
	/**
	 * The time is kept as text; nothing here imposes a format on it.
	 */
	private String article_time;
	private String icon;

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getArticle_time() {
		return article_time;
	}

	public void setArticle_time(String article_time) {
		this.article_time = article_time;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
