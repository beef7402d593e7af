/*
 * Stand-in for the pull-to-refresh library: a vertical layout holding a refreshable view; a drag past
 * the threshold at its top calls onPullDownToRefresh, at its bottom onPullUpToRefresh (both always on).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The view moves half the finger distance; a pull counts once it has moved PULL_THRESHOLD_DP. */
	private static final float FRICTION = 2.0f;
	private static final int PULL_THRESHOLD_DP = 60;

	protected final T mRefreshableView;
	private final int mTouchSlop;
	private final float mThreshold;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private boolean mPullDown;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children declared inside this view (in XML) go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshableView.setTranslationY(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		// Both pull directions are always active here, whereas the library follows its Mode, which
		// by default allows only a pull from the start.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkForPull(ev.getY());
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	private void checkForPull(float y) {
		float dy = y - mInitialY;
		if (Math.abs(dy) > mTouchSlop) {
			mPullDown = dy > 0;
			mIsBeingDragged = mPullDown ? isReadyForPullStart() : isReadyForPullEnd();
		}
	}

	/** Drag distance in the direction the pull started, scaled by FRICTION. */
	private float pullOffset(float y) {
		float offset = (y - mInitialY) / FRICTION;
		return mPullDown ? Math.max(offset, 0) : Math.min(offset, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			return !mRefreshing && (isReadyForPullStart() || isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && !mRefreshing) {
				checkForPull(ev.getY());
			}
			if (mIsBeingDragged) {
				mRefreshableView.setTranslationY(pullOffset(ev.getY()));
			}
			return mIsBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			float offset = pullOffset(ev.getY());
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= mThreshold
					&& mOnRefreshListener != null) {
				// Held at the threshold until onRefreshComplete.
				mRefreshing = true;
				// The view moves only by setTranslationY, with no header or footer loading view
				// and no animation, unlike the library, which shows a loading layout and scrolls
				// smoothly.
				mRefreshableView.setTranslationY(Math.signum(offset) * mThreshold);
				if (mPullDown) {
					mOnRefreshListener.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				mRefreshableView.setTranslationY(0);
			}
			return true;
		default:
			return false;
		}
	}
}
