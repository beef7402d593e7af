/*
 * Holds one shopping cart line: product id, name, image and slogan, count, several prices, points,
 * an online flag, the cart id and a selection flag. Serializable lets the chosen lines be put into
 * an Intent for checkout. Every field is a primitive or a String, so the whole object can be
 * serialized.
 */
package com.cyrerel.shequ.bean;

import java.io.Serializable;

/**
 * One shopping cart item. Serializable, because the checkout passes the chosen items in an Intent.
 */
public class GouWuCheDRBean implements Serializable {
	/**
	 * Selection state of the line; it starts false and is carried along when the object is
	 * serialized into an Intent.
	 */
	private boolean choosed;
	private double costPrice;
	private double discount;
	private String divery;
	private int integration;
	/**
	 * Held as an int rather than a boolean; it is 0 until set.
	 */
	private int isOnline;
	private double marketPrice;
	private String primaryImageUrl;
	/**
	 * Quantity of this line, 0 when never set.
	 */
	private int productCount;
	private String productId;
	private String productName;
	/**
	 * The cart keeps several price fields side by side; nothing here computes a line total.
	 */
	private double salePrice;
	private String shoppintCartId;
	private String slogan;

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public void setCostPrice(double costPrice) {
		this.costPrice = costPrice;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setDivery(String divery) {
		this.divery = divery;
	}

	public int getIntegration() {
		return integration;
	}

	public void setIntegration(int integration) {
		this.integration = integration;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getPrimaryImageUrl() {
		return primaryImageUrl;
	}

	public void setPrimaryImageUrl(String primaryImageUrl) {
		this.primaryImageUrl = primaryImageUrl;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}

	public String getShoppintCartId() {
		return shoppintCartId;
	}

	public void setShoppintCartId(String shoppintCartId) {
		this.shoppintCartId = shoppintCartId;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
}
