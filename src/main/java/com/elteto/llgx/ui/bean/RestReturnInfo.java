/*
 * Outer envelope of a server reply. DerformConfirmActivity checks login, where a value other than
 * "1" means the session is lost, then parses the datas text a second time into a type specific to
 * the request.
 */
package com.elteto.llgx.ui.bean;

/**
 * 接口返回信息
 */
public class RestReturnInfo {

	private String code;// 状态码
	private String datas;// 数据(JSON文本)
	private String login;// 登录状态
	private boolean hasmore;// 是否还有更多
	private String available_predeposit;// 可用余额

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public boolean isHasmore() {
		return hasmore;
	}

	public void setHasmore(boolean hasmore) {
		this.hasmore = hasmore;
	}

	public String getAvailable_predeposit() {
		return available_predeposit;
	}

	public void setAvailable_predeposit(String available_predeposit) {
		this.available_predeposit = available_predeposit;
	}
}
