/*
 * Integer codes telling which board kind an album result belongs to.
 */
package com.cysanix.pai.saitu.data;

/**
 * 返回结果图集板块类型
 *
 */

public class RetAlbumType {
	public static final int BOARD_ALBUM = 0;
	public static final int BOARD_ORDINARY = 1;
	public static final int BOARD_RACE = 2;

}
