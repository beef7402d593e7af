/*
 * Holds one product line of a supermarket order: ids, codes, name, images, count, unit price,
 * delivery type and points. Being Serializable lets these lines travel inside OrderListDZFBean
 * through an Intent. Every field is a primitive or a String, so each line serializes whole.
 */
package com.cyrerel.shequ.bean;

import java.io.Serializable;

/**
 * One product line of a supermarket order.
 */
public class OrderItemListBean implements Serializable {
	private String articleNumber;
	/**
	 * An int code that is 0 when never set.
	 */
	private int deliveryType;
	/**
	 * Two image fields are kept, primaryImageUrl and productImage, and each is set on its own.
	 */
	private String primaryImageUrl;
	private String productCode;
	/**
	 * The count and the price are held separately; no line total is computed in this class.
	 */
	private int productCount;
	private String productId;
	private String productImage;
	private String productName;
	private double productPrice;
	private String shoppingOrderId;
	private String shoppingOrderItemId;
	/**
	 * Kept as text, so it must be parsed before any arithmetic.
	 */
	private String totalIntegration;

	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getPrimaryImageUrl() {
		return primaryImageUrl;
	}

	public void setPrimaryImageUrl(String primaryImageUrl) {
		this.primaryImageUrl = primaryImageUrl;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setShoppingOrderId(String shoppingOrderId) {
		this.shoppingOrderId = shoppingOrderId;
	}

	public void setShoppingOrderItemId(String shoppingOrderItemId) {
		this.shoppingOrderItemId = shoppingOrderItemId;
	}

	public void setTotalIntegration(String totalIntegration) {
		this.totalIntegration = totalIntegration;
	}
}
