/*
 * Wraps the first inflated child with two hint TextViews that are each threshold (60 dp) tall.
 * Once the finger passes touch slop in a direction the content cannot scroll, the gesture is taken
 * from the child. The whole layout then scrolls by half the finger distance, up to twice the
 * threshold. While a refresh runs nothing is intercepted, until the host calls a complete method.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around one scrolling view. Pulling down while that view is at its top, or up
 * (when enabled) while it is at its bottom, scrolls a hint into sight above resp. below it; releasing past
 * the threshold calls the header resp. footer listener until the matching ...RefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	private final TextView headerText;
	private final TextView footerText;
	private final int threshold;
	private final int touchSlop;
	private View content;
	private HeaderRefreshListener headerListener;
	private FooterRefreshListener footerListener;
	private boolean pullUp;
	private int scrollViewTop;
	private float downY;
	private int pulling; // 1 header, -1 footer, 0 none
	private boolean refreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerText = hintView(context);
		footerText = hintView(context);
	}

	private static TextView hintView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the only child from XML. The header is inserted before it and kept
		// above sight by its negative margin; the footer is appended after it.
		content = getChildAt(0);
		LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
		header.topMargin = -threshold;
		addView(headerText, 0, header);
		addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
	}

	public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(FooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setPullUp(boolean pullUp) {
		this.pullUp = pullUp;
	}

	/** Hints shown while pulling down (previous) and up (next). */
	public void setRefreshHint(String headerHint, String footerHint) {
		headerText.setText(headerHint);
		footerText.setText(footerHint);
	}

	/** Touches that start less than this many pixels below the top start no pull. */
	public void setScrollViewTop(int top) {
		scrollViewTop = top;
	}

	/**
	 * Both complete methods only clear refreshing and scroll back to rest, so either one ends
	 * whichever refresh is running.
	 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || content == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A touch that starts above scrollViewTop, or a move still within touch slop, leaves
			// the child in charge.
			if (downY < scrollViewTop || Math.abs(dy) < touchSlop) {
				break;
			}
			// canScrollVertically(-1) being false means the content is at its top, so a downward
			// pull belongs to the header. An upward pull also needs setPullUp(true) and a footer
			// listener.
			if (dy > 0 && headerListener != null && !content.canScrollVertically(-1)) {
				pulling = 1;
			} else if (dy < 0 && pullUp && footerListener != null && !content.canScrollVertically(1)) {
				pulling = -1;
			}
			return pulling != 0;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == 0) {
			return super.onTouchEvent(ev);
		}
		// This is half the finger travel in the pull's direction, clamped to 0..2×threshold. With
		// a 180 px threshold, a 300 px drag down gives 150, and the scroll to -150 brings the
		// header into sight.
		int distance = (int) Math.min(threshold * 2, Math.max(0, (ev.getY() - downY) * pulling / 2));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(0, -distance * pulling);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = pulling;
			pulling = 0;
			// Only a release at or past the threshold refreshes, and the layout then stays
			// scrolled by one hint height. A cancel or a short pull springs back.
			if (distance >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				scrollTo(0, -threshold * direction);
				if (direction > 0) {
					headerListener.onHeaderRefresh(this);
				} else {
					// The footer listener also receives the footer TextView.
					footerListener.onFooterRefresh(this, footerText);
				}
			} else {
				scrollTo(0, 0);
			}
			break;
		default:
			break;
		}
		return true;
	}

	public interface HeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface FooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view, TextView footerText);
	}
}
