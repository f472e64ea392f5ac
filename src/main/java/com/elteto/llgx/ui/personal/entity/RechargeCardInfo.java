/*
 * Carries three string values for a recharge-card screen, each with a matching getter and setter;
 * the balance is kept as text, not as a number.
 */
package com.elteto.llgx.ui.personal.entity;

public class RechargeCardInfo {

	private String record; //使用记录按钮
	
	private String send; //领取充值卡
	
	private String count_price; //充值卡余额

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getCount_price() {
		return count_price;
	}

	public void setCount_price(String count_price) {
		this.count_price = count_price;
	}
	
	
}
