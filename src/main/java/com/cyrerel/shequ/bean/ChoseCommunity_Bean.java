/*
 * Plain holder for a service community's ID, name, detailed address and area full name, all
 * Strings with getters and setters that do no checking.
 */
package com.cyrerel.shequ.bean;

public class ChoseCommunity_Bean {
	private String serviceCommunityId; // 服务小区ID
	private String communityName; // 服务小区名称
	private String detailAddress; // 详细地址
	/**
	 * The area name is kept apart from detailAddress, and nothing here joins the two.
	 */
	private String areaFullName; // 区域名称

	public String getServiceCommunityId() {
		return serviceCommunityId;
	}

	public void setServiceCommunityId(String serviceCommunityId) {
		this.serviceCommunityId = serviceCommunityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getAreaFullName() {
		return areaFullName;
	}

	public void setAreaFullName(String areaFullName) {
		this.areaFullName = areaFullName;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

}
