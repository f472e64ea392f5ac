/*
 * Bean for one goods row of the order confirmation. DerformConfirmActivity parses these as an
 * array from the store_cart_list text and shows them through DerformGoodsDetailAdapter; values
 * stay the strings received.
 */
package com.elteto.llgx.ui.cart.entity;

/**
 * 确认订单商品
 */
public class DerformGoodDetail {

	private String goods_image_url;
	private String goods_name;
	private String goods_marketprice;// 市场价
	private String goods_price;
	private String goods_num;
	/**
	 * DerformConfirmActivity reads this and goods_freight with Double.parseDouble and adds each
	 * row's pair into the order sum, so both must hold plain numbers such as 12.50.
	 */
	private String goods_total;// 小计
	private String goods_freight;// 运费

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}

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

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_total() {
		return goods_total;
	}

	public void setGoods_total(String goods_total) {
		this.goods_total = goods_total;
	}

	public String getGoods_freight() {
		return goods_freight;
	}

	public void setGoods_freight(String goods_freight) {
		this.goods_freight = goods_freight;
	}
}
