/*
 * Pull-to-refresh container that gives up a gesture once the finger has moved far enough sideways,
 * so children that scroll horizontally keep it. The X position is recorded on the down event, and
 * each later move compares the sideways distance from that point against a threshold.
 */
package com.by.smart.appkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

	private int mTouchSlop;
	private float mPrevX;

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 滑动手势冲突
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            mPrevX = event.getX();
	            break;
	        case MotionEvent.ACTION_MOVE:
	            float eventX = event.getX();
	            float xDiff = Math.abs(eventX - mPrevX);

	            // Only horizontal distance counts. With a touch slop of 16, a move 77 px sideways
	            // (more than 16 + 60) returns false, so this layout does not intercept and the
	            // child keeps the touch.
	            if (xDiff > mTouchSlop + 60) {
	                return false;
	            }
	    }
	    return super.onInterceptTouchEvent(event);
	}
}
