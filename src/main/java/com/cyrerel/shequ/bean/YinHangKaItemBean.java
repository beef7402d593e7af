package com.cyrerel.shequ.bean;

/**
 * One bank card: bankName is the bank name, cardTail the card code (its tail number).
 */
public class YinHangKaItemBean {
	private String bankName;
	private String cardTail;
	private String id;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardTail() {
		return cardTail;
	}

	public void setCardTail(String cardTail) {
		this.cardTail = cardTail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
