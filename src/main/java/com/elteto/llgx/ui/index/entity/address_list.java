/*
 * Wraps a list of AddressInfo entries under the field name address_list. The address test refers
 * to a reply of this shape.
 */
package com.elteto.llgx.ui.index.entity;

import java.util.List;

/**
 * 地址列表
 */
public class address_list {

	/**
	 * Null until set.
	 */
	private List<AddressInfo> address_list;

	public List<AddressInfo> getAddress_list() {
		return address_list;
	}

	public void setAddress_list(List<AddressInfo> address_list) {
		this.address_list = address_list;
	}
}
