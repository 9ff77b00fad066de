/*
 * Drives an ImageView through its image matrix: baseMatrix fits the drawable centred in the view,
 * suppMatrix holds the user's zoom and pan, and their product is set on the view after each
 * change. Every touch goes to a ScaleGestureDetector, whose callbacks here do the pinch zoom, and
 * to a GestureDetector whose double taps PhotoDoubleTapListener handles. A one-finger drag pans
 * only while zoomed. After each zoom or pan, keepInside centres the photo or pulls it back to the
 * edges. update must run when the drawable or view size changes, and it drops any zoom.
 */
package com.cysanix.pai.saitu.photopreview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.cysanix.pai.saitu.photopreview.listener.OnPhotoTapListener;
import com.cysanix.pai.saitu.photopreview.listener.OnViewTapListener;

/**
 * Zoom controller of an ImageView: fits the drawable to the view, then pinch, double tap and drag
 * zoom and move it. While zoomed in, a drag keeps the touch from the parent (a ViewPager) until
 * the photo's edge is reached.
 */
public class PhotoAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Zoom and pan on top of the fit; its x scale is what getScale reports, so 1 means the fitted
	 * size.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * getDrawMatrix refills this on each call with baseMatrix followed by suppMatrix.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;
	private float lastX;
	private float lastY;

	public PhotoAttacher(ImageView imageView) {
		this.imageView = imageView;
		// The MATRIX scale type makes the ImageView draw through setImageMatrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
		gestureDetector.setOnDoubleTapListener(new PhotoDoubleTapListener(this));
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public float getMinimumScale() {
		return MIN_SCALE;
	}

	public float getMediumScale() {
		return MID_SCALE;
	}

	public float getMaximumScale() {
		return MAX_SCALE;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public OnPhotoTapListener getOnPhotoTapListener() {
		return photoTapListener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public OnViewTapListener getOnViewTapListener() {
		return viewTapListener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/** The photo's rectangle in view pixels, or null without a drawable. */
	public RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/** Fits the drawable to the view again and drops any zoom. */
	void update() {
		Drawable d = imageView.getDrawable();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		// With no drawable, no width yet or no intrinsic size, the base stays identity;
		// PhotoPreview calls update again from onSizeChanged once the view has a size.
		if (d != null && width > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		imageView.setImageMatrix(getDrawMatrix());
	}

	public void setScale(final float scale, final float focusX, final float focusY, boolean animate) {
		if (!animate) {
			scaleBy(scale / getScale(), focusX, focusY);
			return;
		}
		final float from = getScale();
		final long start = System.currentTimeMillis();
		imageView.post(new Runnable() {
			@Override
			public void run() {
				// This is a 200 ms linear step. Each frame works out the wanted absolute scale and
				// scales by its ratio to the current one; going from 0.8 to 1, t = 0.5 asks for
				// 0.9. The last frame lands on the target.
				float t = Math.min(1f, (System.currentTimeMillis() - start) / 200f);
				scaleBy((from + (scale - from) * t) / getScale(), focusX, focusY);
				if (t < 1f) {
					imageView.post(this);
				}
			}
		});
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		suppMatrix.postScale(factor, factor, focusX, focusY);
		keepInside();
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/** Centres a photo smaller than the view and closes gaps at the edges; returns the x shift made. */
	private float keepInside() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return 0;
		}
		float dx = shift(rect.left, rect.right, imageView.getWidth());
		suppMatrix.postTranslate(dx, shift(rect.top, rect.bottom, imageView.getHeight()));
		imageView.setImageMatrix(getDrawMatrix());
		return dx;
	}

	/**
	 * Content no wider than the view is centred: for size 1000 and a photo at 100..700, the shift
	 * is (1000 - 600) / 2 - 100 = 100. Wider content is pulled back so that no gap shows at either
	 * edge.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ViewParent parent = v.getParent();
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			if (parent != null) {
				// A zoomed photo keeps the pager out from the start of a touch; at fitted size the
				// pager may take the swipe.
				parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - lastX;
			float dy = ev.getY() - lastY;
			lastX = ev.getX();
			lastY = ev.getY();
			if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1 && getScale() > MIN_SCALE) {
				suppMatrix.postTranslate(dx, dy);
				// At the edge keepInside cancels the drag: a 20 px drag right with the left edge
				// already at 0 gives back -20, and 20 >= 19.5.
				float back = keepInside();
				// At the photo's edge a sideways drag goes to the pager.
				if (parent != null && Math.abs(dx) > Math.abs(dy) && Math.abs(back) >= Math.abs(dx) - 0.5f) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the last position moves to a pointer still down so the next
			// move does not jump: index 1 if index 0 lifted, else index 0.
			int remaining = ev.getActionIndex() == 0 ? 1 : 0;
			lastX = ev.getX(remaining);
			lastY = ev.getY(remaining);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		float target = getScale() * factor;
		// A pinch may go as high as 3 and as low as 0.75; onScaleEnd animates anything under 1
		// back to 1.
		if (target <= MAX_SCALE && target >= MIN_SCALE * 0.75f) {
			scaleBy(factor, detector.getFocusX(), detector.getFocusY());
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (getScale() < MIN_SCALE) {
			setScale(MIN_SCALE, detector.getFocusX(), detector.getFocusY(), true);
		}
	}
}
