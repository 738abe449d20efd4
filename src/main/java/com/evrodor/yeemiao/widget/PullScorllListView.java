/*
 * Adds a pull-down gesture to ScorllListView. The list itself is not moved; a pull distance is
 * tracked in mCurrentPos and reported to OnPullHeaderSizeListener. dispatchTouchEvent takes
 * downward moves while getScrollY() is 0, and takes upward moves while a pull exists. movePos
 * reports each new size as PULLING. On release, a pull at or past mMaximunPullScroll is reported
 * as PULLED and reset to 0 at once. A shorter pull is animated back to 0 by ScrollChecker, which
 * posts itself each frame and feeds Scroller deltas into movePos.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

// 自定义一个类，来做刷新View容器
public class PullScorllListView extends ScorllListView {
	public static final int PULLING = 1;
	public static final int PULLED = 2;
	static final float FRICTION = 2.0f;
	private PointF mPtLastMove = new PointF();
	/**
	 * Finger movement is divided by this value; for example, a 17 px drag adds 10 px of pull.
	 */
	private float mResistance = 1.7f;
	/**
	 * Stays 0 until setMaximumPullScroll is called. In that case any release with a positive pull
	 * counts as PULLED.
	 */
	private int mMaximunPullScroll;

	private static final int POS_START = 0;
	private int mLastPos;
	/**
	 * mCurrentPos is the pull distance in pixels and never goes below POS_START. mLastPos is the
	 * last value applied, so updatePos skips moves that change nothing.
	 */
	private int mCurrentPos;

	private ScrollChecker mScrollChecker;
	private boolean mPullEnable = true;

	public PullScorllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullScorllListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullScorllListView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();
		mScrollChecker = new ScrollChecker();
	}

	public interface OnPullHeaderSizeListener {
		public void onPullSize(int status, final int header_size);
	}

	private OnPullHeaderSizeListener mOnPullHeaderSize;

	public void setOnPullHeaderSizeListener(
			OnPullHeaderSizeListener onPullHeaderSize) {
		mOnPullHeaderSize = onPullHeaderSize;
	}

	/**
	 * Sends an event to the normal list handling and skips the pull logic entirely.
	 */
	public boolean dispatchTouchEventSupper(MotionEvent e) {
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (!isEnabled() || !mPullEnable) {
			return dispatchTouchEventSupper(e);
		}

		int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// When a pull exists, the up or cancel is consumed, so the list never receives it.
			if (mCurrentPos > 0) {
				onRelease(false);
				return true;
			}
			return dispatchTouchEventSupper(e);
		case MotionEvent.ACTION_DOWN:
			mPtLastMove.set(e.getX(), e.getY());
			// A new touch stops a running return animation. mCurrentPos stays where the animation
			// had reached, and the new drag continues from there.
			mScrollChecker.abortIfWorking();

			// the down event is always consumed, even when passed on
			if (mCurrentPos <= 0) {
				dispatchTouchEventSupper(e);
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			float offsetX = e.getX() - mPtLastMove.x;
			// The int cast truncates to whole pixels. A move of 0.6 px gives 0, which counts as
			// upward and is passed to the list when there is no pull.
			float offsetY = (int) (e.getY() - mPtLastMove.y);
			mPtLastMove.set(e.getX(), e.getY());

			boolean moveDown = offsetY > 0;
			boolean moveUp = !moveDown;
			boolean canMoveUp = mCurrentPos > 0;

			// disable move when header not reach top
			if (moveDown && getScrollY() != 0) {
				return dispatchTouchEventSupper(e);
			}

			// Downward moves always go to the pull. Upward moves only shrink an existing pull.
			// Everything else scrolls the list.
			if ((moveUp && canMoveUp) || moveDown) {
				offsetY = (float) ((double) offsetY / mResistance);
				movePos(offsetY);

				return true;
			}
		}

		return dispatchTouchEventSupper(e);
	}

	private void movePos(float deltaY) {
		// has reached the top
		if (deltaY < 0 && mCurrentPos == POS_START) {
			return;
		}

		// deltaY is truncated toward zero (for example, -0.9 becomes 0), and the result is clamped
		// at POS_START so the pull never goes negative.
		int to = mCurrentPos + (int) deltaY;

		// over top
		if (to < POS_START) {
			to = POS_START;
		} 

		mCurrentPos = to;
		updatePos();
		// mLastPos is updated only after updatePos, so the comparison there sees the previous
		// value.
		mLastPos = mCurrentPos;

	}

	private void updatePos() {
		int change = mCurrentPos - mLastPos;
		if (change != 0 && mOnPullHeaderSize != null) {
			mOnPullHeaderSize.onPullSize(PULLING, mCurrentPos);
		}
	}

	private void onRelease(boolean finish) {
		if (!finish) {
			// A pull at or past the threshold reports PULLED and drops straight to 0. No PULLING
			// report with size 0 follows.
			if (mCurrentPos >= mMaximunPullScroll) {
				if (mOnPullHeaderSize != null) {
					mOnPullHeaderSize.onPullSize(PULLED, mCurrentPos);
				}

				mCurrentPos = 0;
				mLastPos = 0;

			} else {
				// A shorter pull animates back over 200 ms, and each frame's movePos reports
				// PULLING with the smaller size.
				mScrollChecker.tryToScrollTo(POS_START, 200);
			}
		}
	}

	public int getMaximumPullScroll() {
		return mMaximunPullScroll;
	}

	public void setMaximumPullScroll(int max) {
		this.mMaximunPullScroll = max;
	}

	public boolean getPullEnable() {
		return mPullEnable;
	}

	public void setPullEnable(boolean e) {
		this.mPullEnable = e;
	}

	class ScrollChecker implements Runnable {

		private int mLastFlingY;
		private Scroller mScroller;
		private boolean mIsRunning = false;
		private int mStart;
		private int mTo;

		public ScrollChecker() {
			mScroller = new Scroller(getContext());
		}

		@Override
		public void run() {
			// The last step still applies the remaining delta, so the pull lands exactly on the
			// target. For example, a return from 50 runs the Scroller from 0 to -50, and its
			// deltas add up to -50.
			boolean finish = !mScroller.computeScrollOffset()
					|| mScroller.isFinished();
			int curY = mScroller.getCurrY();
			int deltaY = curY - mLastFlingY;
			if (!finish) {
				mLastFlingY = curY;
				movePos(deltaY);
				// Re-posting on the view's queue schedules the next animation step.
				post(this);
			} else {
				movePos(deltaY);
				finish();
			}
		}

		private void finish() {
			reset();
			onRelease(true);
		}

		private void reset() {
			mIsRunning = false;
			mLastFlingY = 0;
			// Removes any pending step, so a stopped animation cannot move the pull again.
			removeCallbacks(this);
		}

		public void abortIfWorking() {
			if (mIsRunning) {
				if (!mScroller.isFinished()) {
					mScroller.forceFinished(true);
				}
				onRelease(true);
				reset();
			}
		}

		public void tryToScrollTo(int to, int duration) {
			if (mCurrentPos == to) {
				return;
			}
			mStart = mCurrentPos;
			mTo = to;
			// The Scroller runs from 0 over this distance. mLastFlingY starts at 0 so that run
			// passes only the change since the previous frame to movePos.
			int distance = to - mStart;

			removeCallbacks(this);

			mLastFlingY = 0;

			// a fresh Scroller for every scroll
			mScroller = new Scroller(getContext());
			mScroller.startScroll(0, 0, 0, distance, duration);
			post(this);
			// run executes later on the view's queue, so mIsRunning is already true when the first
			// step runs.
			mIsRunning = true;
		}
	}
}
