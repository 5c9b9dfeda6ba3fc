/*
 * Carries a message's header: the id of the service asked for, the request time as a long, and the
 * principal and credentials that name the caller. It has plain getters and setters, and nothing is
 * checked.
 */
package com.prinerel.mes.common.message;

/**
 * Message Head: 服务编号, 请求时间, 用户名及密码
 * 
 */
public class Head {
	private String serviceId;
	private long requestTime;
	private String principal;
	private String credentials;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}
}
