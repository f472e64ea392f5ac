/*
 * Holds two strings from a server response, member info and an error value, through plain getters
 * and setters.
 */
package com.elteto.llgx.ui.personal.entity;

public class MemberData {

	private String member_info;
	
	private String error;

	public String getMember_info() {
		return member_info;
	}

	public void setMember_info(String member_info) {
		this.member_info = member_info;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
}
