/*
 * Defines the integer codes for like, collect, and cancelling either action on a photo: 0 to 3.
 */
package com.cysanix.pai.saitu.data;

public class PhotoActionType {
	public static final int LIKE = 0;
	public static final int COLLECT = 1;
	public static final int CANCEL_LIKE = 2;
	public static final int CANCEL_COLLECT = 3;
	
}
