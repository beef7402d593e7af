package com.cyrerel.shequ.photoview.gestures;

/**
 * Interface definition for a callback to be invoked when a gesture has been
 * detected.
 * 
 */
public interface OnGestureListener {

	/**
	 * Receives the gestures reported by a GestureDetector; dx and dy are movement deltas.
	 */
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
