package com.cysanix.pai.saitu.data;

/**
 * 搜索类型数据定义类
 *
 */

public class SearchType {
	
	/***** 搜索类型 *****/
	/**
	 * 搜索专辑
	 */
	public static final int SEARCH_BOARD = 1;
	/**
	 * 搜索照片
	 */
	public static final int SEARCH_PIN = 2;
	/**
	 * 搜索用户
	 */
	public static final int SEARCH_USER = 3;
	
	/**
	 * 搜索全集
	 */
	public static final int SEARCH_ALL = 0;
	
	/**
	 * 照片精确搜索
	 */
	public static final int EXACT_SEARCH = 4;
	
	/**
	 * 条件搜索
	 */
	public static final int CONDITION_SEARCH = 5;

}
