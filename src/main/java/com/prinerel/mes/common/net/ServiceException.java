/*
 * Carries a non-200 service status together with the server's comment, and reports that comment as
 * the exception message.
 */
package com.prinerel.mes.common.net;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	private String status;
	private String comment;
	
	public ServiceException(String status, String comment) {
		super(comment);
		this.status = status;
		this.comment = comment;
	}
	
	@Override
	public String getMessage() {
		return comment;
	}

	public String getStatus() {
		return status;
	}
}
