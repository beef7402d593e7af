/*
 * Plain holder for one address of the user: address text, floor, room, contact name and phone, the
 * address id and the default flag. Values are set and read through accessors without checks.
 */
package com.cyrerel.shequ.bean;

/**
 * One address of the user; moren is 1 for the default address.
 */
public class GuanLiAddressItemBean {
	private String address;
	/**
	 * Floor and room are ints, so both read 0 when the source gave no value.
	 */
	private int floor;
	/**
	 * Any value other than 1 is stored as given; the setter does not limit the range.
	 */
	private int moren;
	private String name;
	private String phoneNumber;
	private int room;
	/**
	 * String id of this address.
	 */
	private String userAddressId;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getMoren() {
		return moren;
	}

	public void setMoren(int moren) {
		this.moren = moren;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getRoom() {
		return room;
	}

	public void setRoom(int room) {
		this.room = room;
	}

	public String getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(String userAddressId) {
		this.userAddressId = userAddressId;
	}
}
