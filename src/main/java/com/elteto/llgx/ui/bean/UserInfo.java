/*
 * Plain bean for the login reply, filled from JSON by property name. status and msg report the
 * outcome, while the other fields carry the member's name, phone, balance, key and cart goods ids.
 * Every field is kept as a string, including the amount and the nested JSON text.
 */
package com.elteto.llgx.ui.bean;

/**
 * 登录用户信息
 */
public class UserInfo {

	private String status;// 1成功 0失败
	private String msg;// 错误信息
	private String key;
	private String member_name;// 用户名
	private String phone;// 手机号码
	private String available_predeposit;// 可用余额
	private String goods_id;// 购物车商品id(JSON文本)

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvailable_predeposit() {
		return available_predeposit;
	}

	public void setAvailable_predeposit(String available_predeposit) {
		this.available_predeposit = available_predeposit;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}
