/*
 * Holds three payment values as plain fields with getters and setters.
 */
package com.elteto.llgx.ui.cart.entity;

/**
 * 支付返回信息
 * 
 */
public class DerfermPayBack {

	/**
	 * A double, so it reads 0.0 when never set.
	 */
	private double online_pay;
	private String support_code;// 资金管理码
	private String pay_sn;// 支付编号

	public double getOnline_pay() {
		return online_pay;
	}

	public void setOnline_pay(double online_pay) {
		this.online_pay = online_pay;
	}

	public String getSupport_code() {
		return support_code;
	}

	public void setSupport_code(String support_code) {
		this.support_code = support_code;
	}

	public String getPay_sn() {
		return pay_sn;
	}

	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}

}
