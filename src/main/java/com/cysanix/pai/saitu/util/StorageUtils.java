/*
 * Resolves the external storage root and the app's folder under it, and creates directories on
 * demand.
 */
package com.cysanix.pai.saitu.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	private static final String TAG = StorageUtils.class.getSimpleName();
	private static Context appContext = null;

	private StorageUtils() {

	}

	public static String getExternalStoragePath() {
		String returnString = "";
		File externalStorage = null;
		try {
			String status = Environment.getExternalStorageState();
			// Any state other than mounted, including read-only, leaves the result empty.
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				externalStorage = Environment.getExternalStorageDirectory();
			}
			if (externalStorage != null) {
				returnString = externalStorage.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

	/**
	 * @param dir
	 * @return boolean true if the directory exists, was created or no path was given; false if creation failed
	 */
	public static boolean createDirIfAbsent(String dir) {
		boolean bSucc = true;
		if (dir == null || dir.length() <= 0) {
			return bSucc;
		}
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// mkdirs also creates missing parent folders and returns false if any part cannot be
			// made.
			bSucc = dirFile.mkdirs();
		}
		return bSucc;
	}

	public static String getAppDirectory() {
		// Appends "/saitu" to the storage root; when storage is not mounted the root is empty and
		// the result is the bare "/saitu".
		final String DIR_COLLECTION_DIR = "/" + "saitu";
		return getExternalStoragePath() + DIR_COLLECTION_DIR;
	}

}
