/*
 * Bean for one row of the cart list, filled from JSON through its getters and setters by property
 * name. Ids, prices, quantity and subtotal stay strings exactly as received, so any arithmetic
 * must parse them first. flag is the only non-string field and is false for a new object.
 */
package com.elteto.llgx.ui.cart.entity;

/**
 * 洗衣桶商品
 */
public class CartList {

	private String cart_id;
	private String goods_id;
	private String goods_name;
	private String goods_price;
	private String goods_num;
	private String goods_sum;// 小计
	private String goods_image_url;
	private boolean flag;// 是否选中

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_sum() {
		return goods_sum;
	}

	public void setGoods_sum(String goods_sum) {
		this.goods_sum = goods_sum;
	}

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
