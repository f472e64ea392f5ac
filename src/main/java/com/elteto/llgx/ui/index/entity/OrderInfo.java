/*
 * Holds booking choices: the list of dates, the full list of time slots, the slots still open on
 * the current day, and the default address as unparsed JSON text.
 */
package com.elteto.llgx.ui.index.entity;

import java.util.List;

/**
 * 预约信息
 */
public class OrderInfo {

	private List<String> date;// 日期
	private List<String> hour;// 全部时间段
	private List<String> time_hour;// 当天可选时间段
	/**
	 * Raw JSON text, null until set, so a reader must parse it before using any field in it.
	 */
	private String address_info;// 默认地址(JSON文本)

	public List<String> getDate() {
		return date;
	}

	public void setDate(List<String> date) {
		this.date = date;
	}

	public List<String> getHour() {
		return hour;
	}

	public void setHour(List<String> hour) {
		this.hour = hour;
	}

	public List<String> getTime_hour() {
		return time_hour;
	}

	public void setTime_hour(List<String> time_hour) {
		this.time_hour = time_hour;
	}

	public String getAddress_info() {
		return address_info;
	}

	public void setAddress_info(String address_info) {
		this.address_info = address_info;
	}
}
