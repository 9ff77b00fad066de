package com.cysanix.pai.saitu.data;

/**
 * Final, so it cannot be subclassed; it holds only static constants.
 */
public final class AppConstants {
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
