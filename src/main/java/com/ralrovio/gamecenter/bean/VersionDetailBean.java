/*
 * Plain data holder for one app version entry; every field carries Gson's @Expose mark, and img_id
 * starts as an empty string.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class VersionDetailBean {

	@Expose
	public String app_version ;

	@Expose
	public int app_version_id;

	@Expose
	public String app_downurl ;

	@Expose
	public String local_url;

	@Expose
	public String[] app_description;

	@Expose
	public String img_id = "";


}
