/*
 * Holds a goods list and an error as two raw strings, with plain getters and setters and no
 * parsing or checks.
 */
package com.elteto.llgx.ui.category.entity;

public class Class_listInfo {
	String goods_list ;
	String error ;


	public String getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(String goods_list) {
		this.goods_list = goods_list;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
