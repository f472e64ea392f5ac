/*
 * Holds the error message of a verification-code reply, mapped by property name.
 */
package com.elteto.llgx.ui.bean;

/**
 * 验证码错误信息
 */
public class CheckWordError {

	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
