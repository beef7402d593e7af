/*
 * Draws a vertical picker from an ArrayWheelAdapter and moves it by dragging. onTouchEvent adds
 * each finger movement to offset, and moveByOffset turns every half item of offset into a one-item
 * step through setCurrent, which wraps the index and tells the change listeners. onDraw paints the
 * rows from currentItem and offset, so both must stay consistent. A drag begins and ends with the
 * scroll listeners; touches are ignored until an adapter with items is set.
 */
package com.cyrerel.shequ.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the items stacked vertically, the current one centred between two lines, moved
 * by dragging; on release the wheel settles on the item nearest the centre.
 */
public class WheelView extends View {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	/** How far the items have been dragged down from their rest position, in pixels. */
	private float offset;
	private float lastY;

	public WheelView(Context context) {
		super(context);
		// Row height is 40dp in pixels, e.g. 80 at density 2.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Keeps the current item if the new adapter has it, otherwise goes back to the first item.
	 */
	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for whole rows, e.g. 80 × 5 = 400 px, unless the parent's spec limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this shifts the baseline to centre the glyphs vertically on each
		// row's y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side fills the gap a partial drag opens: for 5 visible items, i
		// runs −3..3, seven rows.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Java's % keeps the sign, so with count 10, index −1 gives (−1 + 10) % 10 = 9.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight + offset + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			moveByOffset();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With no animation, release snaps straight to the item already made current during
			// the drag.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	/**
	 * Turns each half item of drag into a step to the neighbouring item; a non-cyclic wheel stops
	 * at its ends.
	 */
	private void moveByOffset() {
		int count = adapter.getItemsCount();
		// Dragging down steps back: with itemHeight 80, offset 130 becomes 50 (item −1), then −30
		// (item −2).
		while (offset > itemHeight / 2f) {
			if (!cyclic && currentItem == 0) {
				// Clamped at an end so extra drag does not build up offset that must be undone
				// before moving back.
				offset = itemHeight / 2f;
				break;
			}
			offset -= itemHeight;
			setCurrent(currentItem - 1, count);
		}
		while (offset < -itemHeight / 2f) {
			if (!cyclic && currentItem == count - 1) {
				offset = -itemHeight / 2f;
				break;
			}
			offset += itemHeight;
			setCurrent(currentItem + 1, count);
		}
	}

	private void setCurrent(int index, int count) {
		int old = currentItem;
		// index is at most one step out of range, so −1 wraps to count−1 and count wraps to 0.
		// Each step notifies separately, so a fast drag fires several onChanged calls.
		currentItem = (index + count) % count;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}
}
