/*
 * Carries one cart goods id, read and written through its goods_id bean property.
 */
package com.elteto.llgx.ui.bean;

/**
 * 购物车商品id
 */
public class GoodsId {

	private String goods_id;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}
