package com.cysanix.pai.saitu.data;

/**
 * 返回白板的访问权限
 * @see com.cysanix.pai.saitu.data.AlbumAccess
 */
public class RetAlbumAccess {

	/**
	 * Public is 0 here but 2 in AlbumAccess.
	 */
	public static final int BOARD_ACCESS_PUBLIC = 0; //白板访问权限 － 公开
	public static final int BOARD_ACCESS_PRIVATE = 1;//白板访问权限 － 私有
}
