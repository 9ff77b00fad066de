package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of zoomable photos. A page that is zoomed in keeps the drag for itself through
 * requestDisallowInterceptTouchEvent; a pinch that ends while paging leaves the pager with a
 * pointer index it no longer has, which is dropped here.
 */
public class ZoomPhotoViewPager extends ViewPager {

	public ZoomPhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
