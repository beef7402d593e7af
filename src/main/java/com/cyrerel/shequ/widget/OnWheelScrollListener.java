package com.cyrerel.shequ.widget;

public interface OnWheelScrollListener {
	/**
	 * Called when the finger goes down on the wheel.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when the finger leaves the wheel and it has settled on an item.
	 */
	void onScrollingFinished(WheelView wheel);
}
