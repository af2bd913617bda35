/*
 * Pages a row of full-size children sideways: onMeasure gives each child this view's size and
 * onLayout puts child i at i widths across, so showing screen n means scrolling to n times the
 * width. mCurScreen is the value every path updates; setToScreen jumps there, while snapToScreen
 * animates through the Scroller that computeScroll drains frame by frame. Touch goes first through
 * onInterceptTouchEvent, which claims only a mostly horizontal move past the touch slop.
 * onTouchEvent then drags, and on release endDrag picks a screen from position and speed and tells
 * the listener when it differs.
 */
package com.prinotix.tools.app2sd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays out its children side by side, each as wide as itself, and shows one screen at a time. When
 * touchable, a horizontal swipe drags the screens and snaps to one on release.
 */
public class SnapLayout4Tab extends ViewGroup {

	/**
	 * Told the new index only after a drag ends on a different screen; setToScreen and
	 * snapToScreen do not call it.
	 */
	public interface OnScreenChangingListener {
		void onScreenChanging(int screenIndex);
	}

	/** A release faster than this, in dp per second, goes on to the next screen. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mSnapVelocity;
	private VelocityTracker mVelocityTracker;
	private OnScreenChangingListener mListener;
	private int mCurScreen = 0;
	private boolean mTouchable = false;
	private boolean mLastScreenScrollBack = false;
	private boolean mDragging = false;
	private float mDownX;
	private float mDownY;
	private float mLastMotionX;

	public SnapLayout4Tab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is scaled from dp to pixels, so at density 2 it is 1200 pixels per second,
		// the unit computeCurrentVelocity(1000) gives.
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void setOnScreenChangingListener(OnScreenChangingListener listener) {
		mListener = listener;
	}

	public void setTouchable(boolean touchable) {
		mTouchable = touchable;
	}

	/** Lets a drag run past the last screen; it springs back on release. */
	public void setLastScreenScrollBack(boolean scrollBack) {
		mLastScreenScrollBack = scrollBack;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// While a snap runs or a finger drags, a relayout leaves the scroll alone so the motion is
		// not cut short; otherwise it re-pins the current screen, which also applies a setToScreen
		// made while the width was still 0.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	private int clampScreen(int screen) {
		// Keeps indices within 0 to childCount - 1; with no children the result is 0.
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	/** Jumps to the screen; before the first layout, the layout shows it. */
	public void setToScreen(int screen) {
		mCurScreen = clampScreen(screen);
		mScroller.forceFinished(true);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/** Scrolls smoothly to the screen. */
	public void snapToScreen(int screen) {
		mCurScreen = clampScreen(screen);
		int dx = mCurScreen * getWidth() - getScrollX();
		// The duration is one millisecond per pixel, so a full screen of 480 pixels takes 480 ms
		// and an already aligned screen ends at once.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Each frame asks for another until the Scroller reports it is done.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mTouchable) {
			return false;
		}
		trackVelocity(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = ev.getY();
			mLastMotionX = x;
			// A touch that lands while a snap is still moving is taken at once, so the user can
			// catch the screen mid-flight.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - mDownX);
			// Horizontal distance must beat both the slop and the vertical distance, so vertical
			// scrolls stay with the child lists.
			if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchable) {
			return false;
		}
		trackVelocity(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mDownX = x;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				int scrollX = getScrollX() + (int) (mLastMotionX - x);
				mLastMotionX = x;
				// With scroll-back on, the limit is one screen past the last; the release then
				// rounds to an index that clampScreen cuts back, so the view springs to the last
				// screen.
				int maxX = mLastScreenScrollBack ? getChildCount() * getWidth()
						: (getChildCount() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(scrollX, maxX)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The tracker is not null here: trackVelocity filled it at the top of this call.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Rounds to the nearest screen: with width 480 and scrollX 300, (300 + 240) / 480 = 1;
			// the max guards a width of 0.
			int screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			// A finger moving right gives a positive velocity and goes back a screen; a fast
			// enough fling overrides the position-based choice.
			if (velocityX > mSnapVelocity) {
				screen = mCurScreen - 1;
			} else if (velocityX < -mSnapVelocity) {
				screen = mCurScreen + 1;
			}
			endDrag(screen);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(mCurScreen);
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endDrag(int screen) {
		// The listener fires only if the clamped target differs from the screen the drag began on;
		// the tracker is recycled so the next gesture obtains a fresh one.
		int oldScreen = mCurScreen;
		snapToScreen(screen);
		if (mCurScreen != oldScreen && mListener != null) {
			mListener.onScreenChanging(mCurScreen);
		}
		mDragging = false;
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}
}
