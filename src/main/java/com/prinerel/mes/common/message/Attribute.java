/*
 * Holds one request parameter as a string key and value; Request keeps these in a list.
 */
package com.prinerel.mes.common.message;

/**
 * Message Attribute: 参数名及其值
 * 
 */
public class Attribute {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
