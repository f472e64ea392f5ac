/*
 * Data holder that pairs an address_list string with two lists of area entries, area_one and
 * area_two. Each field is read and replaced through a getter and a setter.
 */
package com.elteto.llgx.ui.index.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so instances can go through Java serialization; that also needs the elements held
 * in the two lists to be serializable at runtime.
 */
public class area_data implements Serializable{
	private String address_list;
	private List<area> area_one ;
	private List<area> area_two;
	public String getAddress_list() {
		return address_list;
	}
	public void setAddress_list(String address_list) {
		this.address_list = address_list;
	}
	public List<area> getArea_one() {
		return area_one;
	}
	public void setArea_one(List<area> area_one) {
		this.area_one = area_one;
	}
	public List<area> getArea_two() {
		return area_two;
	}
	public void setArea_two(List<area> area_two) {
		this.area_two = area_two;
	}
	
	
	
}
