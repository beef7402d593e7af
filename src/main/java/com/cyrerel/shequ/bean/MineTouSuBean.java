/*
 * Holder for one record with an id, title, date text, message and image, all Strings with plain
 * getters and setters.
 */
package com.cyrerel.shequ.bean;

public class MineTouSuBean {
	private String id;
	private String tousu_text_title;
	private String tousu_riqi;
	private String tousu_msg;
	/**
	 * Held only as a String; this class neither loads nor checks it.
	 */
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTousu_text_title() {
		return tousu_text_title;
	}

	public void setTousu_text_title(String tousu_text_title) {
		this.tousu_text_title = tousu_text_title;
	}

	public String getTousu_riqi() {
		return tousu_riqi;
	}

	public void setTousu_riqi(String tousu_riqi) {
		this.tousu_riqi = tousu_riqi;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTousu_msg() {
		return tousu_msg;
	}

	public void setTousu_msg(String tousu_msg) {
		this.tousu_msg = tousu_msg;
	}

}
