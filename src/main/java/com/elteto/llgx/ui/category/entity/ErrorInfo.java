/*
 * Holds a single error message string, set and read through one getter and setter.
 */
package com.elteto.llgx.ui.category.entity;

/**
 * 错误信息
 */
public class ErrorInfo {

	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
