package com.cysanix.pai.saitu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;

public class BitmapUtils {

	private static int maxCacheSize = 1024 * 1024;
	private static int defaultSampleSize = 1;

	/**
	 * Reads the bounds first, then decodes from a reopened stream with a sample size that keeps both
	 * sides near or under dstWidth x dstHeight.
	 */
	public static Bitmap decodeSampledBitmap(Context context, int resourceId, int dstWidth, int dstHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = context.getResources().openRawResource(resourceId);
		BitmapFactory.decodeStream(is, null, options);

		// Calculate inSampleSize
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (width > dstWidth) {
			// Rounded, not floored: 1500 wide into 1000 gives round(1.5) = 2, so the result can
			// fall below the target.
			inSampleSize = Math.round((float) width / (float) dstWidth);
		}
		if (height > dstHeight) {
			final int heightRatio = Math.round((float) height / (float) dstHeight);
			// The larger of the two ratios wins, so both dimensions fit; a 4000x1000 source into
			// 1000x1000 gives 4.
			if (inSampleSize < heightRatio) {
				inSampleSize = heightRatio;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// The bounds pass consumed the stream, so the resource is opened again for the full decode.
		is = context.getResources().openRawResource(resourceId);
		return BitmapFactory.decodeStream(is, null, options);
	}

	/**
	 * Decodes the whole file at defaultSampleSize, which is 1, so no downsampling; returns null if
	 * the file cannot be decoded.
	 */
	public static Bitmap decodeBitmapFromPath(String path) {
		Bitmap rVal = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Marks the pixel memory as purgeable so the system may reclaim it under memory pressure.
		options.inPurgeable = true;
		options.inSampleSize = defaultSampleSize;
		rVal = BitmapFactory.decodeFile(path, options);

		return rVal;
	}

	/**
	 * Returns the first underscore-separated field of the file name as an int when the name has at least four
	 * fields, otherwise 0.
	 */
	public static int parseIdFromPath(String path) {
		int rVal = 0;
		try {
			// Only the text after the last '/' is parsed; a path without '/' is taken as the file
			// name itself.
			String[] pathPieces = path.split("/");
			String fileName = "";
			if (pathPieces.length >= 1) {
				fileName = pathPieces[pathPieces.length - 1];
			}
			if (!TextUtils.isEmpty(fileName)) {
				String[] pieces = fileName.split("_");
				if (pieces.length >= 4) {
					// A non-numeric first field is caught below and leaves the result 0.
					rVal = Integer.valueOf(pieces[0]);
				}

			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rVal;
	}

	/**
	 * Returns the second underscore-separated field of the file name as an int when the name has at least four
	 * fields, otherwise 0.
	 */
	public static int parseSecondFieldFromPath(String path) {
		int rVal = 0;
		try {
			String[] pathPieces = path.split("/");
			String fileName = "";
			if (pathPieces.length >= 1) {
				fileName = pathPieces[pathPieces.length - 1];
			}
			if (!TextUtils.isEmpty(fileName)) {
				String[] pieces = fileName.split("_");
				if (pieces.length >= 4) {
					// Same rules as parseIdFromPath, but for the field at index 1.
					rVal = Integer.valueOf(pieces[1]);
				}

			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rVal;
	}

	/**
	 * Returns the part of the string before the first '#', or null.
	 */
	public static String getPathBeforeHash(String path) {
		String rVal = null;
		try {
			// split drops trailing empty strings, so "#abc" yields "" and "abc" yields "abc".
			String[] pathPieces = path.split("#");
			if (pathPieces.length >= 1) {
				rVal = pathPieces[0];
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rVal;
	}

	/**
	 * Returns the second '#'-separated part of the string, or null.
	 */
	public static String getPathAfterHash(String path) {
		String rVal = null;
		try {
			// "a#b#c" yields "b"; "a#" yields null, since the trailing empty part is dropped.
			String[] pathPieces = path.split("#");
			if (pathPieces.length >= 2) {
				rVal = pathPieces[1];
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rVal;
	}

}
