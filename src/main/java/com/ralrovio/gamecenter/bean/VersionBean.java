/*
 * Version-check answer. NewVersionTask accepts it only when status is 200 and result is present.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class VersionBean {

	@Expose
	public int status;

	@Expose
	public VersionDetailBean result;
}
