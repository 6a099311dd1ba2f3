/*
 * Top-level server answer: meta carries the code and the error text, and response carries the
 * payload. TestServer reads response.user from it.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class ResponseBean {

	@Expose
	public Meta meta;

	@Expose
	public Response response;

	public static class Meta {

		@Expose
		public int code;

		@Expose
		public String errorDetail;

		public int getCode() {
			return code;
		}

		public String getErrorDetail() {
			return errorDetail;
		}
	}
}
