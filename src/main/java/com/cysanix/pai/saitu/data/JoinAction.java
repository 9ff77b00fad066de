/*
 * Defines the integer codes for joining, following, or applying to join: 1, 2 and 4.
 */
package com.cysanix.pai.saitu.data;

public class JoinAction {
	public static final int ACTION_JOIN = 1;
	public static final int ACTION_FOLLOW = 2;
	public static final int ACTION_APPLY_JOIN = 4;
}
