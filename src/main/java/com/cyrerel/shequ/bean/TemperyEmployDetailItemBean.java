/*
 * Plain holder for one employer comment on a worker: name, avatar URL, comment text, time and a
 * star score.
 */
package com.cyrerel.shequ.bean;

/**
 * One employer comment on a worker; star is the score 1 to 5.
 */
public class TemperyEmployDetailItemBean {
	private String content;
	private String name;
	/**
	 * The setter does not check the range, so values outside 1 to 5 are stored as given.
	 */
	private int star;
	private String time;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
