/*
 * Hashes a string with a named MessageDigest algorithm and returns lowercase hex, or an empty
 * string when the algorithm is unavailable.
 */
package com.cysanix.pai.saitu.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String digest(String pass, String digestAla) {
		try {
			MessageDigest md = MessageDigest.getInstance(digestAla);
			md.reset();
			md.update(pass.getBytes());
			byte[] md5byte = md.digest();

			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5byte.length; i++) {
				// Masking with 0xff maps the signed byte to 0..255, and values under 16 get a
				// leading zero: 5 gives "05", -1 gives "ff".
				int val = ((int) md5byte[i]) & 0xff;
				if (val < 16)
					hexValue.append("0");
				hexValue.append(Integer.toHexString(val));
			}
			Log.i("Message Digest", "digest computed with " + digestAla);
			return hexValue + "";

		} catch (NoSuchAlgorithmException e) {
			Log.e("Message Digest", e.getMessage());

		}
		return "";

	}

	public static String md5(String pass) {
		return Md5Utils.digest(pass, "MD5");

	}

}
