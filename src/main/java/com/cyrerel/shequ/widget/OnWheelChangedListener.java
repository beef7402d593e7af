package com.cyrerel.shequ.widget;

public interface OnWheelChangedListener {
	/**
	 * Called each time the centred item of the wheel changes.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
