/*
 * Turns a view about its vertical axis over 800 ms, reporting each frame's progress to an optional
 * listener before the transform is computed. The angle runs from 360 to 180 degrees, or from 0 to
 * 180 when reversed. It is shifted by 180 in the second half, so the view never appears mirrored.
 */
package com.cysanix.pai.saitu.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D翻转特效动画
 */
public class Flip3dAnimation extends Animation {
	public interface ProgressListener {
		void onProgress(float percent);
	}

	private final float pivotX;
	private final float pivotY;
	private final boolean reverse;

	private Camera camera;
	private ProgressListener progressListener;

	public Flip3dAnimation(float pivotX, float pivotY,  boolean reverse) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.reverse = reverse;
		setDuration(800);
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	protected void applyTransformation(float percent, Transformation t) {
		if (this.progressListener != null) {
			this.progressListener.onProgress(percent);
		}

	    float from = 0;
	    float to = 0;
	    
		if (reverse) {
			from=0;
			to=180;
		} else if (!reverse) {
			from=360;
			to=180;
		}else{
			from=  0;
			to=  0 ;
		}

		// For example, reversed at progress 0.75 the angle is 0 + 180 * 0.75 = 135, and the
		// second-half shift turns it into -45.
		float degrees = from + (to - from) * percent;

		// the second half shows the other side of the view
		boolean overHalf = percent > 0.5f;
		if (overHalf) {
			degrees -= 180;
		}

		// Pushes the view away from the camera: 0 at both ends and 155 at the midpoint.
		float depthZ = (310.0f * (0.5f - Math.abs(percent - 0.5f)));
		
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depthZ);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The translations around the camera matrix make the rotation happen about the pivot
		// instead of the view's top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is created here, so applyTransformation depends on initialize having run
		// first.
		camera = new Camera();
	}
}
