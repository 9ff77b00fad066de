/*
 * Defines the integer codes for filtering boards by the user's relation to them; 0 selects all
 * relations.
 */
package com.cysanix.pai.saitu.data;

public class AlbumRelation {
	public static final int OWN = 1;
	public static final int CONSTRUCTION = 2;
	public static final int ATTENTION = 3;
	public static final int ALL=0;
}
