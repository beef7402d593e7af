package com.cyrerel.shequ.widget;

/**
 * The items of a WheelView, shown with toString().
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return items[index].toString();
	}
}
