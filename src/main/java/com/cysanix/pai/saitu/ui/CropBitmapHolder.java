package com.cysanix.pai.saitu.ui;

import android.graphics.Bitmap;

/** The bitmap that CropImage is cropping. */
public final class CropBitmapHolder {
	private static Bitmap bitmap;

	private CropBitmapHolder() {
	}

	public static Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Set only from this package: CropImage sets it in onCreate and clears it in onDestroy.
	 */
	static void setBitmap(Bitmap b) {
		bitmap = b;
	}
}
