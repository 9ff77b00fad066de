/*
 * On showWords, builds one TextView per added word, each with an entrance animation and the shared
 * click listener. The words are laid out by greedy row filling: they go left to right while they
 * fit with a gap between them, and each row is centred. Measuring and layout share layoutRows; it
 * places children only during layout and returns the height in both cases.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Hot search words laid out in centred rows; tapping a word hands its TextView to the listener. */
public class SearchHotWord extends android.view.ViewGroup {
	public static final int ANIMATION_FADE = 0;
	public static final int ANIMATION_GROW = 1;

	private final List<String> words = new ArrayList<String>();
	private final int gap;
	private int duration = 500;
	private View.OnClickListener itemClickListener;

	public SearchHotWord(Context context) {
		super(context);
		// A 12 dp gap goes between words and between rows, and also above the first row and below
		// the last.
		gap = (int) (12 * getResources().getDisplayMetrics().density);
	}

	/**
	 * A new word shows only after showWords rebuilds the views.
	 */
	public void addWord(String word) {
		words.add(word);
	}

	public void clearWords() {
		words.clear();
		removeAllViews();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	/** Shows the added words, each appearing with the given animation (ANIMATION_FADE or ANIMATION_GROW). */
	public void showWords(int animation) {
		removeAllViews();
		for (String word : words) {
			TextView view = new TextView(getContext());
			view.setText(word);
			// The text size is 14, 16 or 18 sp, picked from the word's hash, so the same word
			// always gets the same size.
			view.setTextSize(14 + Math.abs(word.hashCode() % 3) * 2);
			view.setOnClickListener(itemClickListener);
			// Grow scales the word up from nothing around its centre; any other value fades it in.
			Animation anim = animation == ANIMATION_GROW
					? new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
					: new AlphaAnimation(0f, 1f);
			anim.setDuration(duration);
			addView(view);
			view.startAnimation(anim);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children are measured at most this view's width and at any height; the row height found
		// is then fitted to the parent's height spec.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = layoutRows(width, false);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows(r - l, true);
	}

	/** Places the children in rows centred across the width; returns the height used. */
	private int layoutRows(int width, boolean place) {
		int top = gap;
		int start = 0;
		while (start < getChildCount()) {
			int rowWidth = getChildAt(start).getMeasuredWidth();
			int rowHeight = getChildAt(start).getMeasuredHeight();
			int end = start + 1;
			// A row always takes its first child; later children join only while the width so far
			// plus a gap plus the child fits. With width 300, gap 36 and words 100, 120 and 90:
			// 100+36+120 = 256 fits, 256+36+90 = 382 does not, and that row starts at (300-256)/2
			// = 22.
			while (end < getChildCount() && rowWidth + gap + getChildAt(end).getMeasuredWidth() <= width) {
				rowWidth += gap + getChildAt(end).getMeasuredWidth();
				rowHeight = Math.max(rowHeight, getChildAt(end).getMeasuredHeight());
				end++;
			}
			if (place) {
				int left = (width - rowWidth) / 2;
				for (int i = start; i < end; i++) {
					View child = getChildAt(i);
					child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
					left += child.getMeasuredWidth() + gap;
				}
			}
			top += rowHeight + gap;
			start = end;
		}
		// The returned height includes the gap above the first row and below each row.
		return top;
	}
}
