/*
 * Holds one goods category as text fields: its id, display name and parent category id, plus a
 * selection flag, all reached through plain accessors.
 */
package com.elteto.llgx.ui.category.entity;

/**
 * 商品分类
 */
public class GcInfo {

	private String gc_id;
	private String gc_name;
	private String gc_parent_id;// 上级分类id
	/**
	 * A boolean field defaults to false, so a newly built category starts unselected until
	 * setChoose(true) is called.
	 */
	private boolean choose;// 是否选中

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	public String getGc_parent_id() {
		return gc_parent_id;
	}

	public void setGc_parent_id(String gc_parent_id) {
		this.gc_parent_id = gc_parent_id;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
