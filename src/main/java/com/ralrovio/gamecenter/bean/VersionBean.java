package com.ralrovio.gamecenter.bean;

import com.linique.cloudpsd.json.annotations.Expose;

public class VersionBean {

	@Expose
	public int status;

	@Expose
	public VersionDetailBean result;
}
