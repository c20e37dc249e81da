/*
 * An immutable pair of a response body and its HTTP status code, as HttpConnection returns them.
 */
package com.belrovia.core.web;

public class WebResponse {
	private String entity;
	private int statusCode;

	public WebResponse(String entity, int statusCode) {
		this.entity = entity;
		this.statusCode = statusCode;
	}

	public String getEntity() {
		return entity;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
