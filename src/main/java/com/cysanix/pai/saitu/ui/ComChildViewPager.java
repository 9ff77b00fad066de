/*
 * ViewPager for use inside another scrolling parent: it takes over a drag only when the drag is
 * nearly horizontal, and once it handles touches it asks its parent not to intercept them.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ComChildViewPager extends ViewPager {

	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();
	private final String TAG = ComChildViewPager.class.getSimpleName();

	private float downRawX, downRawY, moveRawX, moveRawY;
	private boolean intercepted=false;

	public ComChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * super.onInterceptTouchEvent runs on every event so the pager keeps tracking the gesture, but
	 * its answer counts only on ACTION_MOVE. A move 12px sideways and 3px down is taken; one 6px
	 * down is left to the children unless the pager claimed it itself.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean rst=false;
		boolean pagerRst=super.onInterceptTouchEvent(ev);
		if (ev.getAction()==MotionEvent.ACTION_DOWN) {
			Log.d(TAG, "onInterceptTouchEvent ACTION_DOWN 22222222");
			downRawX=ev.getRawX();
			downRawY=ev.getRawY();
		}else if (ev.getAction()==MotionEvent.ACTION_MOVE) {
			Log.d(TAG, "onInterceptTouchEvent ACTION_MOVE 22222222");
			rst=pagerRst;
			moveRawX=ev.getRawX();
			moveRawY=ev.getRawY();
			Log.d(TAG, "onInterceptTouchEvent ACTION_MOVE 1111111111 yOffset:"+Math.abs(moveRawY-downRawY)+"; xOffset:"+Math.abs(moveRawX-downRawX));
			// intercept only a mostly horizontal drag
			if(Math.abs(moveRawY-downRawY)<5
					&& Math.abs(moveRawX-downRawX)>10){
				intercepted=true;
				rst=true;
			}
		}else if (ev.getAction()==MotionEvent.ACTION_UP) {
			Log.d(TAG, "onInterceptTouchEvent ACTION_UP 22222222");
		}
		
		return rst;
	}

	/**
	 * On DOWN and MOVE it asks the parent not to intercept, so an outer scroller cannot take the
	 * gesture back while this pager is dragging.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		currentPoint.x = event.getX();
		currentPoint.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d(TAG, "ComChildViewPager MotionEvent.ACTION_DOWN 33333333");
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Log.d(TAG, "ComChildViewPager ACTION_MOVE 33333333");
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d(TAG, "ComChildViewPager ACTION_UP 33333333");
		}
		return super.onTouchEvent(event);
	}
}
