/*
 * Plain data holder for one banner entry: an id, the link opened when the banner is tapped, and
 * the image URL shown on the banner page. Each field is a string with a getter and a setter.
 */
package com.elteto.llgx.ui.index.entity;

public class IndexBannerEntity {

	private String navigation_id;
	private String navigation_url;
	private String navigation_img;

	public String getNavigation_id() {
		return navigation_id;
	}

	public void setNavigation_id(String navigation_id) {
		this.navigation_id = navigation_id;
	}

	public String getNavigation_url() {
		return navigation_url;
	}

	public void setNavigation_url(String navigation_url) {
		this.navigation_url = navigation_url;
	}

	public String getNavigation_img() {
		return navigation_img;
	}

	public void setNavigation_img(String navigation_img) {
		this.navigation_img = navigation_img;
	}

}
