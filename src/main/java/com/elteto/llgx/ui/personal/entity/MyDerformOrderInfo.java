/*
 * Holds an order's payment details as text: payment serial number, order amount, the part paid
 * from the balance, and the payment method name.
 */
package com.elteto.llgx.ui.personal.entity;

/**
 * 订单支付信息
 */
public class MyDerformOrderInfo {

	private String pay_sn;// 支付编号
	/**
	 * Text like pd_amount, so both must be parsed before one is compared with or subtracted from
	 * the other.
	 */
	private String order_amount;// 订单金额
	private String pd_amount;// 余额支付
	private String payment_name;// 支付方式

	public String getPay_sn() {
		return pay_sn;
	}

	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getPd_amount() {
		return pd_amount;
	}

	public void setPd_amount(String pd_amount) {
		this.pd_amount = pd_amount;
	}

	public String getPayment_name() {
		return payment_name;
	}

	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}
}
