/*
 * Holds the message text returned after setting the payment password.
 */
package com.elteto.llgx.ui.personal.entity;

/**
 * 设置支付密码返回信息
 */
public class SetPayWordBack {

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
