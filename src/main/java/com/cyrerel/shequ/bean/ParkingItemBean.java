/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.cyrerel.shequ.bean;

public class ParkingItemBean {
}
