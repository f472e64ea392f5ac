/*
 * Holds one delivery address: id, recipient name, mobile number, area text, street detail, area
 * and city ids, and a default flag. Every field is a String with a plain getter and setter.
 */
package com.elteto.llgx.ui.index.entity;

/**
 * 收货地址
 */
public class AddressInfo {

	private String address_id;
	private String true_name;// 姓名
	private String mob_phone;// 手机号码
	/**
	 * Holds city and district text together; the address test expects values such as 上海市浦东新区 here,
	 * with the street detail kept apart in address.
	 */
	private String area_info;// 市区
	private String address;// 详细地址
	private String area_id;
	private String city_id;
	/**
	 * A text flag, not a boolean: test it against "1"; the address test shows "0" on the address
	 * that is not default.
	 */
	private String is_default;// 1为默认地址

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getMob_phone() {
		return mob_phone;
	}

	public void setMob_phone(String mob_phone) {
		this.mob_phone = mob_phone;
	}

	public String getArea_info() {
		return area_info;
	}

	public void setArea_info(String area_info) {
		this.area_info = area_info;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}
