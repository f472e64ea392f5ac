/*
 * Holds one log entry as seven string fields with a getter and setter each, with no parsing. It is
 * Serializable without a declared serialVersionUID, so changing its fields changes the derived id
 * and breaks reading objects serialized earlier.
 */
package com.elteto.llgx.ui.cart.entity;

import java.io.Serializable;

/**
 * 物流信息
 * 
 */
public class LogInfo implements Serializable {

	private String log_id;
	private String logistic_code;
	private String log_msg;
	/**
	 * The time is kept as a string, not parsed into a date.
	 */
	private String log_time;
	private String log_role;// 角色
	private String log_user;// 操作人
	private String log_logisticState;// 物流状态

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

	public String getLogistic_code() {
		return logistic_code;
	}

	public void setLogistic_code(String logistic_code) {
		this.logistic_code = logistic_code;
	}

	public String getLog_msg() {
		return log_msg;
	}

	public void setLog_msg(String log_msg) {
		this.log_msg = log_msg;
	}

	public String getLog_time() {
		return log_time;
	}

	public void setLog_time(String log_time) {
		this.log_time = log_time;
	}

	public String getLog_role() {
		return log_role;
	}

	public void setLog_role(String log_role) {
		this.log_role = log_role;
	}

	public String getLog_user() {
		return log_user;
	}

	public void setLog_user(String log_user) {
		this.log_user = log_user;
	}

	public String getLog_logisticState() {
		return log_logisticState;
	}

	public void setLog_logisticState(String log_logisticState) {
		this.log_logisticState = log_logisticState;
	}
}
