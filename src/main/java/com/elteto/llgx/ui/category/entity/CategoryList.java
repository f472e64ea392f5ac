/*
 * Bean for one goods row in a category list, filled by property name. Its equality and hash depend
 * only on goods_id, so list and set lookups treat rows for the same goods as one.
 */
package com.elteto.llgx.ui.category.entity;

/**
 * 商品列表
 */
public class CategoryList {

	private String goods_id;
	private String goods_name;
	private String goods_price;
	private String goods_marketPrice;// 市场价
	private String goods_image_url;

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

	public String getGoods_marketPrice() {
		return goods_marketPrice;
	}

	public void setGoods_marketPrice(String goods_marketPrice) {
		this.goods_marketPrice = goods_marketPrice;
	}

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}

	/* 按goods_id判断是否为同一商品 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A null goods_id never equals another object, so two rows that both lack an id differ
		// unless they are the same instance.
		if (!(o instanceof CategoryList) || goods_id == null) {
			return false;
		}
		return goods_id.equals(((CategoryList) o).goods_id);
	}

	@Override
	public int hashCode() {
		// Null ids hash to 0, which stays consistent with equals.
		return goods_id == null ? 0 : goods_id.hashCode();
	}
}
