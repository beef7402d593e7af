/*
 * Plain holder for one product found by the search: product id, name and slogan, all strings set
 * through setters.
 */
package com.cyrerel.shequ.bean;

/**
 * One product found by the product search.
 */
public class SearchProductBean {
	/**
	 * Has a setter but no getter, so the id can only be written through this class's methods.
	 */
	private String productId;
	private String productName;
	private String slogan;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
}
