/*
 * Carries three raw strings as a serializable bean: shared goods info, per-item goods info and an
 * error. Any nested content stays unparsed text for callers to decode.
 */
package com.elteto.llgx.ui.category.entity;

import java.io.Serializable;

public class GoodsDetailData implements Serializable {
	private String goods_common_info ;
	private String goods_info ;
	private String error ;
	
	
	public String getGoods_common_info() {
		return goods_common_info;
	}


	public void setGoods_common_info(String goods_common_info) {
		this.goods_common_info = goods_common_info;
	}


	public String getGoods_info() {
		return goods_info;
	}


	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}


	public String getError() {
		return error;
	}


	public void setError(String error) {
		this.error = error;
	}

}
