/*
 * Holds the payment serial number of a recharge order.
 */
package com.elteto.llgx.ui.personal.entity;

/**
 * 充值订单
 */
public class ChongZhiDerform {

	private String pay_sn;// 支付编号

	public String getPay_sn() {
		return pay_sn;
	}

	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}
}
