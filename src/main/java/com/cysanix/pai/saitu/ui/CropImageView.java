/*
 * Shows the image through ImageViewTouchBase, draws a list of crop highlights over it and routes
 * touches to them. Touch handling has two modes, chosen by flags on the CropImage context. While
 * waitingToPick is set, down and move events only shift focus to the highlight under the finger,
 * and lifting the finger commits that highlight. Otherwise a touched highlight is moved or resized
 * and panned back into view. Every pan or zoom of the image is copied into each highlight's
 * transform, so the overlays stay aligned with the image.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * View for image cropping.
 */
class CropImageView extends ImageViewTouchBase {

	/**
	 * Drawn in list order by onDraw; selection and hit tests take the first matching entry, so
	 * earlier entries win where highlights overlap.
	 */
	ArrayList<CropHighlightView> highlights = new ArrayList<CropHighlightView>();
	/**
	 * Set on ACTION_DOWN outside pick mode and cleared on every ACTION_UP that does not return
	 * early; while it is null, move events do nothing.
	 */
	CropHighlightView activeHighlight = null;
	float lastTouchX;
	float lastTouchY;

	/**
	 * Hit code stored at ACTION_DOWN and passed unchanged to onMove for the rest of the gesture.
	 */
	int hitMode;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 撫摸手勢事件;
	private void selectHighlight(MotionEvent event) {
		// Clears focus on every highlight first, so at most one highlight is focused after the
		// second loop.
		for (int j = 0; j < highlights.size(); j++) {
			CropHighlightView highlight = highlights.get(j);
			highlight.setFocusEnabled(false);
			highlight.updateDisplayRect();
		}

		for (int i = 0; i < highlights.size(); i++) {
			CropHighlightView highlight = highlights.get(i); // 獲取 選框;
			int mEventHitCode = highlight.getHitCode(event.getX(), event.getY());
			// hit code 1: the touch is outside this highlight
			if (mEventHitCode == 1) {
				continue;
			} else {
				if (!highlight.isFocusEnabled()) {
					highlight.setFocusEnabled(true);
					highlight.updateDisplayRect();
				}
				break;
			}
		}
		invalidate(); // 重繪;
	}

	// 將圖片 定位完成;
	private void keepInside(CropHighlightView highlightView) {
		Rect displayRect = highlightView.displayRect;

		// A positive deltaX pans right when the highlight sticks out past the left edge, and only
		// if it does not is the right edge checked, which gives a negative pan. For example, an
		// edge at 0 and a rect left of -30 give deltaX 30.
		int deltaX = Math.max(0, getLeft() - displayRect.left);

		int deltaY = Math.max(0, getTop() - displayRect.top);

		if (deltaX == 0) {
			deltaX = Math.min(0, getRight() - displayRect.right);
		}
		if (deltaY == 0) {
			deltaY = Math.min(0, getBottom() - displayRect.bottom);
		}

		if (deltaX != 0 || deltaY != 0) {
			panBy(deltaX, deltaY); // 然後在 定位圖片;
		}
	}

	// 放大到 部分區域;
	private void zoomToHighlight(CropHighlightView highlightView) {
		Rect displayRect = highlightView.displayRect;
		float w = displayRect.width(); // 寬度;
		float h = displayRect.height(); // 高度;

		float dw = (float) getWidth();
		float dh = (float) getHeight();

		// Finds the scale factor that fits the highlight in the view and takes 60% of it; since
		// value1 never exceeds dh/h, value equals 0.6 × value1. For example, a 1000×800 view and a
		// 500×200 highlight give value1 2 and value 1.2, so at current scale 1 the new scale is
		// 1.2.
		float value1 = Math.min(dw / w, dh / h);
		float value = Math.min(value1 * 0.6f, dh / h * 0.6f);

		float scale = Math.max(1f, value * super.getScale()); // 縮放;

		// Zooms only when the relative change exceeds 10%; in the example, 0.2 / 1.2 ≈ 0.17
		// passes. The cropRect centre is mapped to view coordinates so the 300 ms zoom centres on
		// the highlight.
		if ((Math.abs(scale - super.getScale()) / scale) > 0.1) {
			float[] coordinates = new float[] { highlightView.cropRect.centerX(), highlightView.cropRect.centerY() };
			this.getImageMatrix().mapPoints(coordinates);
			super.zoomTo(scale, coordinates[0], coordinates[1], 300);
		}

		// Runs even when no zoom happened, so a highlight that has moved off-screen is still
		// panned back.
		keepInside(highlightView);

	}

	// 移動,縮放 high選擇 View;
	@Override
	protected void onTranslate(float deltaX, float deltaY) {
		super.onTranslate(deltaX, deltaY);
		// Translation is added as a delta to each highlight's transform, whereas onZoom below
		// overwrites the transform with the full image matrix.
		for (int j = 0; j < highlights.size(); j++) {
			CropHighlightView highlight = highlights.get(j);
			highlight.transform.postTranslate(deltaX, deltaY);
			highlight.updateDisplayRect();
		}
	}

	@Override
	protected void onZoom(float scale, float centerX, float centerY) {
		super.onZoom(scale, centerX, centerY);
		for (CropHighlightView highlight : highlights) {
			highlight.transform.set(this.getImageMatrix());
			highlight.updateDisplayRect();
		}
	}

	public void addHighlight(CropHighlightView hv) {
		highlights.add(hv);
		invalidate(); // 在此重繪;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < highlights.size(); i++) {
			highlights.get(i).draw(canvas);
		}
	}

	// 裁剪某區域;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Nothing is aligned until the crop bitmap is available; after that, only focused
		// highlights trigger a zoom.
		if (CropBitmapHolder.getBitmap() == null)
			return;

		for (CropHighlightView hv : highlights) {
			hv.transform.set(super.getImageMatrix());
			hv.updateDisplayRect();
			if (hv.focusEnabled) {
				zoomToHighlight(hv);
			}
		}
	}

	// 鼠標事件:
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The context must be a CropImage, or the cast throws; while it is busy, the event is
		// refused by returning false.
		CropImage cropImage = (CropImage) getContext();
		if (cropImage.busy) {
			return false;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (cropImage.waitingToPick) {
				selectHighlight(event); // 選擇 新的區域;
			} else {
				for (int i = 0; i < highlights.size(); i++) { // 遍歷 有幾個區域不是一個;
					CropHighlightView highlight = highlights.get(i);
					int mEventHitCode = highlight.getHitCode(event.getX(), event.getY());
					// hit code 1: outside, 32: inside the highlight (move)
					if (mEventHitCode != 1) {
						// Only the first highlight hit is taken; the break below ends the search.
						hitMode = mEventHitCode;
						activeHighlight = highlight;
						lastTouchX = event.getX();
						lastTouchY = event.getY();

						if (hitMode == 32) { // 移動;
							activeHighlight.setMode(CropHighlightView.HighlightMode.Move);
						} else { // 放大縮小;
							activeHighlight.setMode(CropHighlightView.HighlightMode.Grow);
						}
						break;
					}
				}
			}
			break;

		// 鼠標抬起;
		case MotionEvent.ACTION_UP:

			if (cropImage.waitingToPick) {
				for (int i = 0; i < highlights.size(); i++) {

					CropHighlightView highlight = highlights.get(i);
					if (highlight.isFocusEnabled()) {

						// Commits the first focused highlight, hides all the others, zooms to it
						// and leaves pick mode; returning here skips the centring step below.
						cropImage.selectedHighlight = highlight;

						// 循環隱藏;
						for (int m = 0; m < highlights.size(); m++) {
							if (m == i) {
								continue;
							} else {
								highlights.get(m).setHidden(true); // 隱藏;
							}
						}

						zoomToHighlight(highlight);
						((CropImage) getContext()).waitingToPick = false;
						return true;
					}
				}
			} else if (activeHighlight != null) {
				// 放大到 部分區域;

				zoomToHighlight(activeHighlight);
				activeHighlight.setMode(CropHighlightView.HighlightMode.None);
			}

			activeHighlight = null;
			break;

		case MotionEvent.ACTION_MOVE:
			if (cropImage.waitingToPick) {
				selectHighlight(event);
			} else if (activeHighlight != null) {
				// onMove gets the change since the last event, not since the press, so the last
				// position is updated after every move.
				activeHighlight.onMove(hitMode, event.getX() - lastTouchX, event.getY() - lastTouchY);
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				keepInside(activeHighlight);
			}
			break;
		}

		// The image is re-centred at the end of each gesture, but during a move only when the
		// scale is exactly 1.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			super.center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (super.getScale() == 1.0F) {
				super.center(true, true);
			}
			break;
		}

		// Every event outside the busy state is reported as consumed, including action codes that
		// neither switch handles.
		return true;
	}
}
