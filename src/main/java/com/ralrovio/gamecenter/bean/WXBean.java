/*
 * Mutable holder for share data: a title, game name, game icon URL, share text, share URL and an
 * int wxType, each private with a setter. Fields start as null, and wxType as 0, until a setter
 * assigns them.
 */
package com.ralrovio.gamecenter.bean;

public class WXBean {

	private String title;

	private String gameName;

	private String gameIconUrl;

	private String shareContent;

	private String shareUrl;

	private int wxType;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getWxType() {
		return wxType;
	}

	public void setWxType(int wxType) {
		this.wxType = wxType;
	}
}
