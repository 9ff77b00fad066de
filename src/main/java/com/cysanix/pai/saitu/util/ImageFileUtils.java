/*
 * Prepares photos for the app by reading EXIF fields and pixel bounds without decoding pixels. It
 * writes a downsampled JPEG copy sized against a 1280 by 720 frame and renames paths between the
 * temporary-scaled and cropped naming schemes. scaleAndSave follows the bounds-then-decode pattern
 * and opens the source twice, because the first pass only fills the options. formatShutterSpeed
 * turns an EXIF exposure-time string into a common shutter-stop label.
 */
package com.cysanix.pai.saitu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.cysanix.pai.saitu.data.PhotoExifInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {

	/**
	 * Keeps only the file's base name, placed in external storage with "_scaledtemp" before the
	 * extension: "/x/a.jpg" gives "/sdcard/a_scaledtemp.jpg" on a device.
	 */
	public static String buildScaledTempPath(String path) {
		if(path.contains("_croped")){
			path.replace("_croped", "_scaledtemp");
		}
		StringBuilder sb = new StringBuilder(android.os.Environment.getExternalStorageDirectory().getPath());
		// Keeps the leading slash of the base name and drops the extension; a path with no slash
		// or no dot makes substring throw.
		sb.append(path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")));
		sb.append("_scaledtemp").append(path.substring(path.lastIndexOf(".")));
		return sb.toString();
	}
	
	public static void scaleAndSave(String srcPath, String destPath) {
		// 读EXIF信息
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(srcPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		PhotoExifInfo exifInfo = new PhotoExifInfo();
		if (exifInterface != null) {
		// These values are only logged here; Bitmap.compress writes pixels alone, so none of this
		// metadata reaches destPath.
		exifInfo.orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		exifInfo.make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
		exifInfo.aperture = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
		exifInfo.focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
		exifInfo.iso = exifInterface.getAttribute(ExifInterface.TAG_ISO);
		exifInfo.model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
		exifInfo.exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
		Log.e("ImageScaleUtils", "maker:" + exifInfo.make + " aperture:" + exifInfo.aperture + " ISO:" + exifInfo.iso + " model:" + exifInfo.model + " sutterSpeed:" + exifInfo.exposureTime);
		}

		// 读取图片原始宽度和高度
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream(new FileInputStream(srcPath), null, options);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		int orignalWidth = options.outWidth;
		int orignalHeight = options.outHeight;
		int scaleRatio = 1;

		// Landscape images wider than 16:9 are limited by height against 720 and others by width
		// against 1280; portrait images mirror this with 1280 and 720. Example: 4000x3000 has a
		// ratio of 1.33, so the sample size is ceil(4000/1280) = 4, decoding to about 1000x750. A
		// 4000x1000 panorama uses ceil(1000/720) = 2.
		if (orignalWidth >= orignalHeight) {
			if ((double) orignalWidth * 1.0 / orignalHeight > 16.0 / 9.0) {
				scaleRatio = (int) Math.ceil(orignalHeight / 720.0f);
			} else {
				scaleRatio = (int) Math.ceil(orignalWidth / 1280.0f);
			}
		} else {
			if ((double) orignalWidth * 1.0 / orignalHeight > 9.0 / 16.0) {
				scaleRatio = (int) Math.ceil(orignalHeight / 1280.0f);
			} else {
				scaleRatio = (int) Math.ceil(orignalWidth / 720.0f);
			}
		}

		// A failed bounds read leaves non-positive dimensions, which give a ratio of 0; it is
		// raised here because inSampleSize must be at least 1.
		if (scaleRatio < 1) {
			scaleRatio = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleRatio;
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(new FileInputStream(srcPath), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// A source that cannot be decoded produces no output file.
		if (bmp == null) {
			return;
		}
		File desFile = new File(destPath);
		if (!desFile.exists()) {
			try {
				desFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(desFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos == null) {
			return;
		}
		// bmp and fos are both non-null here.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reverses the naming of buildScaledTempPath: every "_scaledtemp" becomes "_croped", so
	 * "/sdcard/a_scaledtemp.jpg" gives "/sdcard/a_croped.jpg".
	 */
	public static String toCropedPath(String scaledPath) {
		String result = "";
		result = scaledPath.replace("_scaledtemp" ,"_croped");
		return result;
	}

	/**
	 * An unreadable file returns a PhotoExifInfo with its default fields. Tags missing from the
	 * file come back null from getAttribute, and orientation falls back to normal.
	 */
	public static PhotoExifInfo readExifInfo(String path) {
		PhotoExifInfo exifInfo = new PhotoExifInfo();
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);		
		} catch (IOException e) {
			e.printStackTrace();
			return exifInfo;
		}
		exifInfo.orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		exifInfo.make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
		exifInfo.aperture = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
		exifInfo.focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
		exifInfo.iso = exifInterface.getAttribute(ExifInterface.TAG_ISO);
		exifInfo.model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
		exifInfo.exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);	
		Log.e("ImageScaleUtils", "maker:" + exifInfo.make + " aperture:" + exifInfo.aperture + " ISO:" + exifInfo.iso	+ " model:" + exifInfo.model + " mExposureTime:" + exifInfo.exposureTime + " focallength:" + exifInfo.focalLength);
		return exifInfo;
	}

	/**
	 * Decodes only the header, so the returned rect spans the image's pixel size from origin 0,0
	 * without allocating a bitmap.
	 */
	public static Rect readImageBounds(String path) {
		// 读取图片原始宽度和高度
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		try {
			BitmapFactory.decodeStream(new FileInputStream(path), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Rect bounds = new Rect();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = options.outWidth;
		bounds.bottom = options.outHeight;
		return bounds;
	}
	
	public static String formatShutterSpeed(String speed) {
		//令快门速度为分母
		int mPow = 0;
		double mNumber = 1;
	   	if(!TextUtils.isEmpty(speed)) {
	   		// mPow is the string length minus two, which is the digit count after a leading "0.",
	   		// so pow scales the decimal to a whole number. "0.25" gives pow 100, divisor 25,
	   		// result 4 and the label "1/4"; "0.5" gives pow 10, divisor 5, result 2 and the label
	   		// "1/2".
	   		mPow = speed.length() - 2 > 0 ? speed.length() - 2 : 0;
			try {
			mNumber = Double.valueOf(speed);
			} catch (NumberFormatException e) {
			e.printStackTrace();
			}
	    }
		
		long pow = (long) Math.pow(10.0, mPow);
		// Long division truncates; an empty string gives 1. An exposure above 1 second, or of
		// zero, is returned as given.
		long divisor = (long) (mNumber * pow);
		if (divisor == 0 || divisor > pow) {
			return speed;
		}
		// The branches below round the reciprocal up to the next common stop, so a result of 100
		// becomes "1/125"; results beyond 2000 are printed as computed.
		long result = pow / divisor;
		// 归入1s~1/2000s的常用快门档位
		if (result == 1) {
			// 1s
			return "1";
		} else if  (result > 1 && result <= 2) {
			return "1/" + String.valueOf(2);
		} else if (result > 2 && result <= 4) {
			return "1/" + String.valueOf(4);
		} else if (result > 4 && result <= 8) {
			return "1/" + String.valueOf(8);
		} else if (result > 8 && result <= 15) {
			return "1/" + String.valueOf(15);
		} else if (result > 15 && result <= 30) {
			return "1/" + String.valueOf(30);
		} else if (result > 30 && result <= 60) {
			return "1/" + String.valueOf(60);
		} else if (result > 60 && result <= 125) {
			return "1/" + String.valueOf(125);
		} else if (result > 125 && result <= 250) {
			return "1/" + String.valueOf(250);
		} else if (result > 250 && result <= 500) {
			return "1/" + String.valueOf(500);
		} else if (result > 500 && result <= 1000) {
			return "1/" + String.valueOf(1000);
		} else if (result > 1000 && result <= 2000) {
			return "1/" + String.valueOf(2000);
		} else {
			return "1/" + String.valueOf(result);
		}
		
	}
}
