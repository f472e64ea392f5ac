/*
 * Bean for an order summary filled by property name. The shipping fee, order amount and amount
 * paid from balance arrive as strings, so any arithmetic must parse them first.
 */
package com.elteto.llgx.ui.cart.entity;

/**
 * 订单信息
 */
public class DerformOrderInfo {

	/**
	 * Holds unparsed JSON text, so the goods list needs a second parse before use.
	 */
	private String extend_order_goods;// 订单商品(JSON文本)
	private String shipping_fee;// 配送费
	private String order_amount;// 订单金额
	private String pd_amount;// 余额支付

	public String getExtend_order_goods() {
		return extend_order_goods;
	}

	public void setExtend_order_goods(String extend_order_goods) {
		this.extend_order_goods = extend_order_goods;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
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
}
