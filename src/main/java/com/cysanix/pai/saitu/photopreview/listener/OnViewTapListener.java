package com.cysanix.pai.saitu.photopreview.listener;

import android.view.View;

/** A tap on the view outside the photo (or with no photo listener); x and y are view pixels. */
public interface OnViewTapListener {
	void onViewTap(View view, float x, float y);
}
