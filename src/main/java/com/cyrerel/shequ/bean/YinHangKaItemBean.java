package com.cyrerel.shequ.bean;

/**
 * One bank card: card is the bank name, dec the card code.
 */
public class YinHangKaItemBean {
	private String card;
	private String dec;
	private String id;

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
