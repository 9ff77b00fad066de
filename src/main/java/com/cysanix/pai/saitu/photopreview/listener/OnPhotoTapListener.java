package com.cysanix.pai.saitu.photopreview.listener;

import android.view.View;

/** A tap on the photo; x and y are fractions (0 to 1) of the shown photo's width and height. */
public interface OnPhotoTapListener {
	void onPhotoTap(View view, float x, float y);
}
