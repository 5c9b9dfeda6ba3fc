/*
 * Groups one exchange into head, request and response, each a plain reference with no default, so
 * any part stays null until it is set.
 */
package com.prinerel.mes.common.message;

/**
 * Message: 请求与应答报文 (head, request, response)
 * 
 */
public class Message {
	private Head head;
	private Request request;
	private Response response;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
}
