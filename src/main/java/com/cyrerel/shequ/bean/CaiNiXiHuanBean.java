/*
 * Plain holder for one recommended product: image, name, product id, points and two prices. Prices
 * are kept as doubles, so any rounding or formatting for display is left to the code that reads
 * them.
 */
package com.cyrerel.shequ.bean;

/**
 * One recommended product of the hot-sale grid.
 */
public class CaiNiXiHuanBean {
	private String img;
	/**
	 * Whole-number points; 0 when never set.
	 */
	private int jifen;
	/**
	 * The two prices are stored separately, and neither is derived from the other here.
	 */
	private double mprice;
	private String name;
	private String productId;
	private double saleprice;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getJifen() {
		return jifen;
	}

	public void setJifen(int jifen) {
		this.jifen = jifen;
	}

	public double getMprice() {
		return mprice;
	}

	public void setMprice(double mprice) {
		this.mprice = mprice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public double getSaleprice() {
		return saleprice;
	}

	public void setSaleprice(double saleprice) {
		this.saleprice = saleprice;
	}
}
