/*
 * Holds the details of one garment as eleven plain string fields with a getter and setter each.
 * ClothesDetailAdapter reads name, colour, blemish, stain, parts and laundry way; id, gid,
 * cl_code, remark and factory are not read there. Unlike CartPayBackInfo and LogInfo it does not
 * implement Serializable, so it can't be put into an Intent as a Serializable extra.
 */
package com.elteto.llgx.ui.cart.entity;

/**
 * 商品详情中一件衣服信息
 * 
 */
public class ClothesDetailList {

	private String id;
	private String gid;
	private String cl_code;
	private String remark;
	/**
	 * Shown by ClothesDetailAdapter in the view with id clothes_bd_tv.
	 */
	private String cl_stain;
	private String factory;
	private String cl_parts;
	private String cl_name;
	private String cl_color;
	private String laundry_way;
	/**
	 * Shown by ClothesDetailAdapter in the view with id washing_result.
	 */
	private String cl_blemish;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getCl_code() {
		return cl_code;
	}

	public void setCl_code(String cl_code) {
		this.cl_code = cl_code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCl_stain() {
		return cl_stain;
	}

	public void setCl_stain(String cl_stain) {
		this.cl_stain = cl_stain;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getCl_parts() {
		return cl_parts;
	}

	public void setCl_parts(String cl_parts) {
		this.cl_parts = cl_parts;
	}

	public String getCl_name() {
		return cl_name;
	}

	public void setCl_name(String cl_name) {
		this.cl_name = cl_name;
	}

	public String getCl_color() {
		return cl_color;
	}

	public void setCl_color(String cl_color) {
		this.cl_color = cl_color;
	}

	public String getLaundry_way() {
		return laundry_way;
	}

	public void setLaundry_way(String laundry_way) {
		this.laundry_way = laundry_way;
	}

	public String getCl_blemish() {
		return cl_blemish;
	}

	public void setCl_blemish(String cl_blemish) {
		this.cl_blemish = cl_blemish;
	}

}
