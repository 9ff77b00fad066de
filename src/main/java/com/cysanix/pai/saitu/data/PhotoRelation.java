/*
 * Defines the integer codes for filtering photos by relation: 1 for own, 2 for liked, 3 for
 * collected, 0 for all.
 */
package com.cysanix.pai.saitu.data;

public class PhotoRelation {
	public static final int OWN = 1;
	public static final int LIKED = 2;
	public static final int COLLECTED = 3;
	public static final int ALL = 0;
}
