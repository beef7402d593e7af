/*
 * Plain holder for the housekeeper of an order: name, portrait URL, creation time, points, and a
 * salary with its unit. Values are set and read back through accessors without any checks.
 */
package com.cyrerel.shequ.bean;

/**
 * The housekeeper assigned to a housekeeping order.
 */
public class EmployeeMessageBean {
	private String createTime;
	/**
	 * Whole-number points, 0 when never set.
	 */
	private int integral;
	private String portraitUrl;
	/**
	 * A bare number; the matching unit text lives in salaryUnit, so both are needed to show a
	 * salary.
	 */
	private double salary;
	private String salaryUnit;
	private String workerName;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public double getSalary() {
		return salary;
	}

	public void setSalary(double salary) {
		this.salary = salary;
	}

	public String getSalaryUnit() {
		return salaryUnit;
	}

	public void setSalaryUnit(String salaryUnit) {
		this.salaryUnit = salaryUnit;
	}

	public String getWorkerName() {
		return workerName;
	}

	public void setWorkerName(String workerName) {
		this.workerName = workerName;
	}
}
