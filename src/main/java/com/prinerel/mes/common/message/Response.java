/*
 * Holds the reply's status, comment and data as strings; the class has getters only.
 */
package com.prinerel.mes.common.message;

/**
 * Message Response: 状态(200:成功), 说明, 数据
 * 
 */
public class Response {
	private String status;
	private String comment;
	private String data;

	public String getStatus() {
		return status;
	}

	public String getComment() {
		return comment;
	}

	public String getData() {
		return data;
	}
}
