/*
 * Defines the race visibility flag: 0 for not visible and 1 for visible; AlbumData starts as not
 * visible.
 */
package com.cysanix.pai.saitu.data;

public class RaceVisibleStatus {
	public static final int RACE_UNVISIBLE = 0;
    public static final int RACE_VISIBLE = 1;
}
