/*
 * Plain holder for one express company: its code, display name and logo URL, all strings set and
 * read through accessors.
 */
package com.cyrerel.shequ.bean;

/**
 * One express company of the company picker.
 */
public class ChoseCompanyBean {
	/**
	 * Stored next to the display name, so a picker can show the name and still hand back the code
	 * of the chosen entry.
	 */
	private String expressCompanyCode;
	private String expressCompanyName;
	private String logoUrl;

	public String getExpressCompanyCode() {
		return expressCompanyCode;
	}

	public void setExpressCompanyCode(String expressCompanyCode) {
		this.expressCompanyCode = expressCompanyCode;
	}

	public String getExpressCompanyName() {
		return expressCompanyName;
	}

	public void setExpressCompanyName(String expressCompanyName) {
		this.expressCompanyName = expressCompanyName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
