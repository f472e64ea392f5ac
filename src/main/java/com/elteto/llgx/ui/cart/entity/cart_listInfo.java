/*
 * Wraps the cart list, which arrives as a single JSON string to be parsed again.
 */
package com.elteto.llgx.ui.cart.entity;

/**
 * 洗衣桶列表
 */
public class cart_listInfo {

	private String cart_list;

	public String getCart_list() {
		return cart_list;
	}

	public void setCart_list(String cart_list) {
		this.cart_list = cart_list;
	}
}
