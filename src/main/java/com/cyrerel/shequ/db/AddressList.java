package com.cyrerel.shequ.db;

/**
 * One cell (building floorNo, room roomNo) of a community, a row of the address_list table.
 */
public class AddressList {
	private String serviceCommunityCellId;
	private String serviceCommunityId;
	private String floorNo;
	private String roomNo;

	public String getServiceCommunityCellId() {
		return serviceCommunityCellId;
	}

	public void setServiceCommunityCellId(String serviceCommunityCellId) {
		this.serviceCommunityCellId = serviceCommunityCellId;
	}

	public String getServiceCommunityId() {
		return serviceCommunityId;
	}

	public void setServiceCommunityId(String serviceCommunityId) {
		this.serviceCommunityId = serviceCommunityId;
	}

	public String getFloorNo() {
		return floorNo;
	}

	public void setFloorNo(String floorNo) {
		this.floorNo = floorNo;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}
}
