/*
 * Paging totals and a stime string read from a server answer.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class PageInfo {

	@Expose
	public int totalpage;

	@Expose
	public int totaldata;

	@Expose
	public String stime;
}
