package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that takes the full height of its rows, so it never scrolls inside a list or page. */
public class SelfAdaptGridView extends GridView {

	public SelfAdaptGridView(Context context) {
		super(context);
	}

	public SelfAdaptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
