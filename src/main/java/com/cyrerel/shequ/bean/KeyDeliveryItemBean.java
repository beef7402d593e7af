/*
 * Plain holder for one parcel of a one-tap express order: charge, tracking code, company code and
 * name, parcel address, parcel id, and the recipient's name and phone. All fields are set through
 * setters, and all except the company code and parcel id also have getters.
 */
package com.cyrerel.shequ.bean;

/**
 * One parcel of a one-tap express order.
 */
public class KeyDeliveryItemBean {
	/**
	 * A double charge, 0.0 when unset; any display formatting is left to the caller.
	 */
	private double expressCharge;
	private String expressCode;
	private String expressCompanyCode;
	private String expressCompanyName;
	/**
	 * Address text kept exactly as received.
	 */
	private String parcelAddress;
	private String parcelId;
	private String recipientName;
	private String recipientPhone;

	public double getExpressCharge() {
		return expressCharge;
	}

	public void setExpressCharge(double expressCharge) {
		this.expressCharge = expressCharge;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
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

	public String getParcelAddress() {
		return parcelAddress;
	}

	public void setParcelAddress(String parcelAddress) {
		this.parcelAddress = parcelAddress;
	}

	public void setParcelId(String parcelId) {
		this.parcelId = parcelId;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getRecipientPhone() {
		return recipientPhone;
	}

	public void setRecipientPhone(String recipientPhone) {
		this.recipientPhone = recipientPhone;
	}
}
