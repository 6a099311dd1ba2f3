/*
 * Holds the url, width and height parsed from an image upload response; toString returns only the
 * url, which is null until set.
 */
package com.ralrovio.gamecenter.bean;

public class UploadImgBean {

	public String url;

	public int imageWidth;

	public int imageHeight;

	public String getUrl() {
		return url;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	@Override
	public String toString() {
		return url;
	}
}
