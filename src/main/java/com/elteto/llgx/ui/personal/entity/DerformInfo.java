/*
 * Holds one of the user's orders: booked day and time slot, recipient and address, status text,
 * amounts, tracking and service codes, creation time, type and a cancel flag. Every field is a
 * String, including the amounts and the coded flags, so comparisons and arithmetic work on text
 * that must be parsed first. order_info carries further order data as unparsed JSON text.
 */
package com.elteto.llgx.ui.personal.entity;

/**
 * 我的订单
 */
public class DerformInfo {

	private String time_day;// 预约日期
	private String time_hour;// 预约时间
	private String true_name;
	private String mob_phone;
	private String area_info;
	private String address;
	/**
	 * Already display text; nothing here maps it from a code.
	 */
	private String nowstatus_str;// 订单状态
	/**
	 * Raw JSON text, null until set, so whoever parses it must handle that case.
	 */
	private String order_info;// 订单信息(JSON文本)
	/**
	 * Amounts are text; parse them, for example with BigDecimal, before arithmetic or before
	 * passing a double to Util.m2.
	 */
	private String pay_amount;// 待支付金额
	private String logistic_code;// 物流编号
	private String support_code;// 服务编号
	private String get_id;
	/**
	 * Same text form as pay_amount.
	 */
	private String pd_amount;// 余额支付
	private String create_time;
	/**
	 * Compare as text: "0" and "1" are the only values the comment defines.
	 */
	private String order_type;// 0预约上门 1在线服务
	/**
	 * Only the text "0" is defined as cancellable; no other value is described here.
	 */
	private String mstatus;// 0可取消

	public String getTime_day() {
		return time_day;
	}

	public void setTime_day(String time_day) {
		this.time_day = time_day;
	}

	public String getTime_hour() {
		return time_hour;
	}

	public void setTime_hour(String time_hour) {
		this.time_hour = time_hour;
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

	public String getNowstatus_str() {
		return nowstatus_str;
	}

	public void setNowstatus_str(String nowstatus_str) {
		this.nowstatus_str = nowstatus_str;
	}

	public String getOrder_info() {
		return order_info;
	}

	public void setOrder_info(String order_info) {
		this.order_info = order_info;
	}

	public String getPay_amount() {
		return pay_amount;
	}

	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}

	public String getLogistic_code() {
		return logistic_code;
	}

	public void setLogistic_code(String logistic_code) {
		this.logistic_code = logistic_code;
	}

	public String getSupport_code() {
		return support_code;
	}

	public void setSupport_code(String support_code) {
		this.support_code = support_code;
	}

	public String getGet_id() {
		return get_id;
	}

	public void setGet_id(String get_id) {
		this.get_id = get_id;
	}

	public String getPd_amount() {
		return pd_amount;
	}

	public void setPd_amount(String pd_amount) {
		this.pd_amount = pd_amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getMstatus() {
		return mstatus;
	}

	public void setMstatus(String mstatus) {
		this.mstatus = mstatus;
	}
}
