/*
 * Holds one goods item's name, market price, price and freight charge. Every value is kept as a
 * String rather than a number, so callers must parse the prices before any arithmetic.
 */
package com.elteto.llgx.ui.category.entity;

/**
 * 商品详情
 */
public class GoodsInfo {

	private String goods_name;
	private String goods_marketprice;// 市场价
	private String goods_price;
	/**
	 * Stored as text like the prices and null until set.
	 */
	private String goods_freight;// 运费

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_marketprice() {
		return goods_marketprice;
	}

	public void setGoods_marketprice(String goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_freight() {
		return goods_freight;
	}

	public void setGoods_freight(String goods_freight) {
		this.goods_freight = goods_freight;
	}
}
