package com.cysanix.pai.saitu.photopreview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysanix.pai.saitu.photopreview.listener.OnPhotoTapListener;
import com.cysanix.pai.saitu.photopreview.listener.OnViewTapListener;

/** ImageView that fits its photo, zooms it by pinch and double tap, and reports taps. */
public class PhotoPreview extends ImageView {
	private final PhotoAttacher attacher;

	public PhotoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created after super, so calls the super constructor makes reach the overrides before it
		// exists.
		attacher = new PhotoAttacher(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor sets an XML src before the attacher exists.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Refits to the new picture and drops any zoom.
		attacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view size is known only here after layout; refitting also drops any zoom.
		attacher.update();
	}
}
