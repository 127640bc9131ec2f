/*
 * A ViewPager that reports edge swipes: a horizontal drag past the first or last page calls the
 * PagerListener's onSlideRight or onSlideLeft. Without a listener it acts as a plain ViewPager.
 */
package com.neusoft.offlinenwes.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlockViewPager extends ViewPager {

	private float downX;
	private float downY;
	private final int slopThreshold = 10;
	/**
	 * Static, so one switch covers every instance; when false nothing is intercepted.
	 */
	private static boolean interceptEnabled = true;
	private PagerListener listener;
	
	public BlockViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagerListener(PagerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!interceptEnabled) {
			return false;
		} else if (null == listener) {
			return super.onInterceptTouchEvent(event);
		} else {
			if( event.getAction() == MotionEvent.ACTION_DOWN ){
				downX = event.getX();
				downY = event.getY();
			} else if( event.getAction() == MotionEvent.ACTION_MOVE ){
				float moveX = event.getX() - downX;
				float moveY = event.getY() - downY;
				float moveXabs = Math.abs(moveX);
				float moveYabs = Math.abs(moveY);
				
				boolean isSlideRight = (moveX>0) && getCurrentItem()==0;	// 右滑；右滑到最左边
				boolean isSlideLeft  = (moveX<0) && getCurrentItem()==getAdapter().getCount() - 1;	// 左滑；左滑到最右边
				// Movement must exceed 10 px and be mostly horizontal: down at x=100, move to
				// x=115 with 3 px vertical drift on page 0 calls onSlideRight.
				if( Math.abs(moveX) > slopThreshold && moveYabs <= moveXabs && (isSlideRight || isSlideLeft) ){
					if( isSlideRight ){
						listener.onSlideRight();
					} else {				
						listener.onSlideLeft();
					}
				}
				
				// 垂直方向上滑动时不拦截
				if( moveYabs > moveXabs && moveYabs > slopThreshold ){
					return false;
				}
			}
			
			// Exceptions from the superclass are swallowed and the event is then intercepted.
			boolean intercepted = true;
			try {
				intercepted = super.onInterceptTouchEvent(event);
			} catch (Exception ignored) {
			}
			return intercepted;
		}
	}
}
