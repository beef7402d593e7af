package com.cyrerel.shequ.activity;

/**
 * Listeners of the floating call button (HorizontalAniView).
 */
public interface FloatViewListener {

	interface FloatViewAnimListener {
	}
}
