/*
 * Keeps a base matrix that fits and centres the bitmap without enlarging it more than twice. It
 * also keeps a supplementary matrix for zoom and pan, and their product, which is set as the image
 * matrix after every change. zoomTo scales to an absolute level capped at 3 and then recentres, so
 * a subclass hears onTranslate before onZoom. panBy and center both move through postTranslate.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap fitted to the view (base matrix) and zoomed/panned on top of
 * that (supplementary matrix). Subclasses hear about each zoom and pan through onZoom/onTranslate.
 */
public abstract class ImageViewTouchBase extends ImageView {
	private static final float MAX_ZOOM = 3f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	private final Handler handler = new Handler();
	private Bitmap bitmap;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * A new bitmap drops any zoom and is refitted. Before the first layout the width is 0, so the
	 * base stays identity until onLayout refits it.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap) {
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		suppMatrix.reset();
		setBaseMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setBaseMatrix();
		}
	}

	private void setBaseMatrix() {
		baseMatrix.reset();
		if (bitmap != null && getWidth() > 0) {
			// The fit scale is the smaller of the width and height ratios, each capped at 2. A
			// 100×50 bitmap in a 400×400 view gets min(2, 2) = 2, so it shows as 200×100 at (100,
			// 150).
			float scale = Math.min(Math.min((float) getWidth() / bitmap.getWidth(), 2f),
					Math.min((float) getHeight() / bitmap.getHeight(), 2f));
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
					(getHeight() - bitmap.getHeight() * scale) / 2f);
		}
		setImageMatrix(getImageViewMatrix());
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Reads only the supplementary matrix, so 1 means the fitted size whatever the base scale is.
	 */
	protected float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	protected void center(boolean horizontal, boolean vertical) {
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		postTranslate(deltaX, deltaY);
	}

	/**
	 * Shorter content is centred: for view 400 and content at 20..320, the shift is (400 - 300) /
	 * 2 - 20 = 30. Longer content is pulled so no gap shows at either edge.
	 */
	private static float centerDelta(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
		onTranslate(dx, dy);
	}

	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
	}

	/**
	 * The delta is the ratio of target to current scale, so the result is absolute. center then
	 * closes any gap the scale opened.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.min(scale, MAX_ZOOM);
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
		onZoom(scale, centerX, centerY);
	}

	/**
	 * Re-posts itself on the view's Handler. Each step interpolates linearly from the start scale
	 * by elapsed time and calls the instant zoomTo; the last step lands on the target once
	 * durationMs has passed.
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				zoomTo(oldScale + (scale - oldScale) * currentMs / durationMs, centerX, centerY);
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}

	protected void onZoom(float scale, float centerX, float centerY) {
	}

	protected void onTranslate(float deltaX, float deltaY) {
	}
}
