/*
 * Holds parameters in a list that always exists; callers add to the returned list.
 */
package com.prinerel.mes.common.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Message Request: 请求参数
 * 
 */
public class Request {
	private List<Attribute> attributes = new ArrayList<Attribute>();

	public List<Attribute> getAttributes() {
		return attributes;
	}
}
