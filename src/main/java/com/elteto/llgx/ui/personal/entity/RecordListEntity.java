/*
 * Describes one recharge record, with the serial, payment name, time and state as strings and two
 * amounts as doubles. It implements Serializable, so instances can be put into an Intent or Bundle
 * as extras.
 */
package com.elteto.llgx.ui.personal.entity;

import java.io.Serializable;

public class RecordListEntity implements Serializable{
	
	private String pdr_payment_state;
	private String pdr_sn;
	private String pdr_payment_name;
	private String pdr_payment_time;
	/**
	 * HavingAdapter shows this with a ¥ prefix, and Java's default double formatting turns 100
	 * into ¥100.0.
	 */
	private double pdr_amount;
	/**
	 * When this is positive, HavingAdapter shows it minus pdr_amount as the gift value, so 120 and
	 * 100 give 20.0; otherwise it shows this value unchanged.
	 */
	private double pdr_add_amount;
	
	public String getPdr_payment_state() {
		return pdr_payment_state;
	}
	public void setPdr_payment_state(String pdr_payment_state) {
		this.pdr_payment_state = pdr_payment_state;
	}
	public String getPdr_sn() {
		return pdr_sn;
	}
	public void setPdr_sn(String pdr_sn) {
		this.pdr_sn = pdr_sn;
	}
	public String getPdr_payment_name() {
		return pdr_payment_name;
	}
	public void setPdr_payment_name(String pdr_payment_name) {
		this.pdr_payment_name = pdr_payment_name;
	}
	public String getPdr_payment_time() {
		return pdr_payment_time;
	}
	public void setPdr_payment_time(String pdr_payment_time) {
		this.pdr_payment_time = pdr_payment_time;
	}
	public double getPdr_amount() {
		return pdr_amount;
	}
	public void setPdr_amount(double pdr_amount) {
		this.pdr_amount = pdr_amount;
	}
	public double getPdr_add_amount() {
		return pdr_add_amount;
	}
	public void setPdr_add_amount(double pdr_add_amount) {
		this.pdr_add_amount = pdr_add_amount;
	}

}
