/*
 * Mutable holder for one order record: IDs, code, create time, score, amounts, status codes,
 * salary fields, address and remark. Money values are Strings, so readers must parse them. status,
 * orderType and isAssessment are ints that read 0 until set, and integralRate is a boxed Double
 * that stays null until set. No method validates or converts anything.
 */
package com.cyrerel.shequ.bean;

public class CommunityJiaZhengBean {
	/**
	 * Kept as a String, not a number.
	 */
	private String orderScore; //订单评分
	private String domesticOrderId;
	private String createTime;
	private String serviceCharge;//服务费用
	private String serviceTotalAmount;//服务总费用
	/**
	 * Being primitive ints, an unset orderType or status reads 0, which cannot be told apart from
	 * a real code 0.
	 */
	private int orderType;
	private int status;//订单状态
	/**
	 * A String, unlike the int status, so the two are compared in different ways.
	 */
	private String cancelStatus;//订单取消状态
	private int isAssessment;//订单评价状态
	private String userCommunity;
	private String serviceAddress;
	private String expectedSalary;
	private String payUnit;
	private String serviceRemark;

	public int getIsAssessment() {
		return isAssessment;
	}
	public void setIsAssessment(int isAssessment) {
		this.isAssessment = isAssessment;
	}
	public String getServiceTotalAmount() {
		return serviceTotalAmount;
	}
	public void setServiceTotalAmount(String serviceTotalAmount) {
		this.serviceTotalAmount = serviceTotalAmount;
	}
	/**
	 * Boxed: getIntegralRate returns null until set, and unboxing that null into a double throws
	 * NullPointerException.
	 */
	private Double integralRate; //订单积分
	public Double getIntegralRate() {
		return integralRate;
	}
	public void setIntegralRate(Double integralRate) {
		this.integralRate = integralRate;
	}
	private String orderCode; //订单号
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	/**
	 * salary/salaryUnit and expectedSalary/payUnit are two separate pairs, and nothing here keeps
	 * them consistent.
	 */
	private String salary;          //工资
	private String salaryUnit;      //工资单位
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getSalaryUnit() {
		return salaryUnit;
	}
	public void setSalaryUnit(String salaryUnit) {
		this.salaryUnit = salaryUnit;
	}
	public String getServiceCharge() {
		return serviceCharge;
	}
	public void setServiceCharge(String serviceCharge) {
		this.serviceCharge = serviceCharge;
	}
	public String getDomesticOrderId() {
		return domesticOrderId;
	}
	public void setDomesticOrderId(String domesticOrderId) {
		this.domesticOrderId = domesticOrderId;
	}
	public String getUserCommunity() {
		return userCommunity;
	}
	public void setUserCommunity(String userCommunity) {
		this.userCommunity = userCommunity;
	}
	public String getServiceAddress() {
		return serviceAddress;
	}
	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCancelStatus() {
		return cancelStatus;
	}
	public void setCancelStatus(String cancelStatus) {
		this.cancelStatus = cancelStatus;
	}
	public String getOrderScore() {
		return orderScore;
	}
	public void setOrderScore(String orderScore) {
		this.orderScore = orderScore;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public String getExpectedSalary() {
		return expectedSalary;
	}
	public void setExpectedSalary(String expectedSalary) {
		this.expectedSalary = expectedSalary;
	}
	public String getPayUnit() {
		return payUnit;
	}
	public void setPayUnit(String payUnit) {
		this.payUnit = payUnit;
	}
	public String getServiceRemark() {
		return serviceRemark;
	}
	public void setServiceRemark(String serviceRemark) {
		this.serviceRemark = serviceRemark;
	}
	
}
