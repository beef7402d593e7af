/*
 * Holder for one worker entry: Strings for names, education, native place, portrait URL, detail
 * and two IDs, plus ints for age, service star and times. Xsg_ChoseAdapter reads the name, detail,
 * portrait URL and serviceStar for display. It copies only workTimeId and domesticWorkerId into
 * the beans it returns as the selection.
 */
package com.cyrerel.shequ.bean;

public class TemperyEmployBean {
	/**
	 * Beans built by Xsg_ChoseAdapter.chosenWorkers set only the last two of these, so all the
	 * others stay null there.
	 */
	private String workerName,nickName,highestEducation,nativePlace,portraitUrl,detail,domesticWorkerId,workTimeId;
	/**
	 * serviceStar chooses the star image in Xsg_ChoseAdapter.setStar, which draws only for 1 to 5.
	 * The default 0 sets no image.
	 */
	private int age,serviceStar,times;
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public String getWorkTimeId() {
		return workTimeId;
	}
	public void setWorkTimeId(String workTimeId) {
		this.workTimeId = workTimeId;
	}
	public String getDomesticWorkerId() {
		return domesticWorkerId;
	}
	public void setDomesticWorkerId(String domesticWorkerId) {
		this.domesticWorkerId = domesticWorkerId;
	}
	public int getServiceStar() {
		return serviceStar;
	}
	public void setServiceStar(int serviceStar) {
		this.serviceStar = serviceStar;
	}
	public String getHighestEducation() {
		return highestEducation;
	}
	public void setHighestEducation(String highestEducation) {
		this.highestEducation = highestEducation;
	}

	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getNativePlace() {
		return nativePlace;
	}
	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}
	public String getPortraitUrl() {
		return portraitUrl;
	}
	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}
	public String getWorkerName() {
		return workerName;
	}
	public void setWorkerName(String workerName) {
		this.workerName = workerName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
}
