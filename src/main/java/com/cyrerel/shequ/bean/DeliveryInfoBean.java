/*
 * Plain holder for one parcel waiting at the station: creation time, order id, express company
 * code and name, tracking number, logo URL and an integer status. Every field is set through
 * setters, and all of them except the order id can also be read back through getters.
 */
package com.cyrerel.shequ.bean;

/**
 * One parcel waiting at the station.
 */
public class DeliveryInfoBean {
	/**
	 * Kept as text exactly as received; no date parsing happens here.
	 */
	private String createTime;
	private String dispatchParcelOrderId;
	private String expressCompanyCode;
	private String expressCompanyName;
	private String expressNo;
	private String logoUrl;
	/**
	 * An int status that is 0 until setOrderStatus is called.
	 */
	private int orderStatus;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDispatchParcelOrderId(String dispatchParcelOrderId) {
		this.dispatchParcelOrderId = dispatchParcelOrderId;
	}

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

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
}
