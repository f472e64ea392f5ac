/*
 * Holds values as plain fields with a getter and setter for each, with no checks or conversions.
 * Most are strings; member_paypwd is an int and ifshow_offpay a boolean. It is Serializable, so it
 * can be placed in an Intent or Bundle. No serialVersionUID is declared, so Java derives one from
 * the class's shape; adding, removing or retyping a field changes it, and objects serialized
 * before such a change no longer deserialize.
 */
package com.elteto.llgx.ui.cart.entity;

import java.io.Serializable;

public class CartPayBackInfo implements Serializable {

	private String error;
	private String address_info;
	/**
	 * The hash fields are stored as strings and never read or checked here.
	 */
	private String freight_hash;
	private String inv_info;
	private String offpay_hash;
	private String offpay_hash_batch;
	/**
	 * store_cart_list is held as one string, not as a list of objects.
	 */
	private String store_cart_list;
	private String vat_hash;
	/**
	 * An int, so it reads 0 when the field was never set.
	 */
	private int member_paypwd;
	/**
	 * Kept as a string, so it has to be parsed before it can be used in arithmetic.
	 */
	private String available_predeposit;
	/**
	 * Defaults to false when never set.
	 */
	private boolean ifshow_offpay;

	public String getAvailable_predeposit() {
		return available_predeposit;
	}

	public void setAvailable_predeposit(String available_predeposit) {
		this.available_predeposit = available_predeposit;
	}

	public boolean isIfshow_offpay() {
		return ifshow_offpay;
	}

	public void setIfshow_offpay(boolean ifshow_offpay) {
		this.ifshow_offpay = ifshow_offpay;
	}

	public int getMember_paypwd() {
		return member_paypwd;
	}

	public void setMember_paypwd(int member_paypwd) {
		this.member_paypwd = member_paypwd;
	}

	public String getVat_hash() {
		return vat_hash;
	}

	public void setVat_hash(String vat_hash) {
		this.vat_hash = vat_hash;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getAddress_info() {
		return address_info;
	}

	public void setAddress_info(String address_info) {
		this.address_info = address_info;
	}

	public String getFreight_hash() {
		return freight_hash;
	}

	public void setFreight_hash(String freight_hash) {
		this.freight_hash = freight_hash;
	}

	public String getInv_info() {
		return inv_info;
	}

	public void setInv_info(String inv_info) {
		this.inv_info = inv_info;
	}

	public String getOffpay_hash() {
		return offpay_hash;
	}

	public void setOffpay_hash(String offpay_hash) {
		this.offpay_hash = offpay_hash;
	}

	public String getOffpay_hash_batch() {
		return offpay_hash_batch;
	}

	public void setOffpay_hash_batch(String offpay_hash_batch) {
		this.offpay_hash_batch = offpay_hash_batch;
	}

	public String getStore_cart_list() {
		return store_cart_list;
	}

	public void setStore_cart_list(String store_cart_list) {
		this.store_cart_list = store_cart_list;
	}

}
