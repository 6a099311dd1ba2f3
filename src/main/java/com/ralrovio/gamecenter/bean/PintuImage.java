/*
 * One entry of Response.pintu_imgs, holding an image id and a thumbnail address.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class PintuImage {

	@Expose
	public String img_id;

	@Expose
	public String img_thumb;

	public String getImg_id() {
		return img_id;
	}

	public String getImg_thumb() {
		return img_thumb;
	}
}
