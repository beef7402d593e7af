package com.cyrerel.shequ.bean;

/**
 * One carousel advert: its image and the page it opens.
 */
public class LunBoAdverBean {
	private String adverImageLink;
	private String adverImageUrl;

	public String getAdverImageLink() {
		return adverImageLink;
	}

	public void setAdverImageLink(String adverImageLink) {
		this.adverImageLink = adverImageLink;
	}

	public String getAdverImageUrl() {
		return adverImageUrl;
	}

	public void setAdverImageUrl(String adverImageUrl) {
		this.adverImageUrl = adverImageUrl;
	}
}
