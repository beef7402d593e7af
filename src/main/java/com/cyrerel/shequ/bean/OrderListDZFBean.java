/*
 * Holds one supermarket or one-tap express order: ids, community, times, receiver details, payment
 * and refund data, amounts, score, status and the list of OrderItemListBean lines. Being
 * Serializable lets a whole order, lines included, be put in an Intent. Its fields are Strings,
 * ints, doubles and a List of Serializable lines, so serialization works as long as the List
 * object given to setItemList is serializable itself, as ArrayList is. Values are set and read
 * through plain accessors without any checks.
 */
package com.cyrerel.shequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One supermarket or one-tap express order. Serializable, because it is passed in an Intent.
 */
public class OrderListDZFBean implements Serializable {
	/**
	 * This id and shoppingOrderId are independent fields; nothing in the class links them or
	 * requires either one to be set.
	 */
	private String collectParcelOrderId;
	private String communityName;
	private String createTime;
	private String deliveryTypeDesc;
	private String earnTotalIntegration;
	private String finishOrderTime;
	/**
	 * Floor and room numbers are ints, so both read 0 when the source gave no value.
	 */
	private int floorNum;
	private String handleRemark;
	/**
	 * Held as a String rather than a boolean, so callers compare text.
	 */
	private String isAssessment;
	/**
	 * Null until setItemList is called; getItemList returns this same list rather than a copy, so
	 * changes made through it change the order.
	 */
	private List<OrderItemListBean> itemList;
	private String lastModifyTime;
	/**
	 * Payment mode as text; it is independent of paymentType and paymentTypeText.
	 */
	private String onlineOfflinePay;
	/**
	 * orderAmount and totalAmount are doubles while paymentAmount is a String; no relation among
	 * them is computed here.
	 */
	private double orderAmount;
	private String orderCode;
	private String orderRemark;
	/**
	 * Score and status are ints that are 0 until set.
	 */
	private int orderScore;
	private int orderStatus;
	private String paymentAmount;
	private String paymentTime;
	private String paymentType;
	private String paymentTypeText;
	private String receiverAddr;
	private String receiverName;
	private String receiverPhone;
	/**
	 * The refund reason and time stay null unless set.
	 */
	private String refundReason;
	private String refundTime;
	private int roomNum;
	private String serviceCommunityId;
	private String shoppingOrderId;
	private double totalAmount;

	public String getCollectParcelOrderId() {
		return collectParcelOrderId;
	}

	public void setCollectParcelOrderId(String collectParcelOrderId) {
		this.collectParcelOrderId = collectParcelOrderId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDeliveryTypeDesc(String deliveryTypeDesc) {
		this.deliveryTypeDesc = deliveryTypeDesc;
	}

	public void setEarnTotalIntegration(String earnTotalIntegration) {
		this.earnTotalIntegration = earnTotalIntegration;
	}

	public void setFinishOrderTime(String finishOrderTime) {
		this.finishOrderTime = finishOrderTime;
	}

	public int getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(int floorNum) {
		this.floorNum = floorNum;
	}

	public void setHandleRemark(String handleRemark) {
		this.handleRemark = handleRemark;
	}

	public String getIsAssessment() {
		return isAssessment;
	}

	public void setIsAssessment(String isAssessment) {
		this.isAssessment = isAssessment;
	}

	public List<OrderItemListBean> getItemList() {
		return itemList;
	}

	public void setItemList(List<OrderItemListBean> itemList) {
		this.itemList = itemList;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getOnlineOfflinePay() {
		return onlineOfflinePay;
	}

	public void setOnlineOfflinePay(String onlineOfflinePay) {
		this.onlineOfflinePay = onlineOfflinePay;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public void setOrderScore(int orderScore) {
		this.orderScore = orderScore;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setPaymentTypeText(String paymentTypeText) {
		this.paymentTypeText = paymentTypeText;
	}

	public void setReceiverAddr(String receiverAddr) {
		this.receiverAddr = receiverAddr;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public void setRefundReason(String refundReason) {
		this.refundReason = refundReason;
	}

	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}

	public int getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(int roomNum) {
		this.roomNum = roomNum;
	}

	public void setServiceCommunityId(String serviceCommunityId) {
		this.serviceCommunityId = serviceCommunityId;
	}

	public String getShoppingOrderId() {
		return shoppingOrderId;
	}

	public void setShoppingOrderId(String shoppingOrderId) {
		this.shoppingOrderId = shoppingOrderId;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
}
