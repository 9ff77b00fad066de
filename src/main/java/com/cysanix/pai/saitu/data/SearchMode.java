package com.cysanix.pai.saitu.data;

/**
 * 搜索模式
 *
 */

public class SearchMode {
	
	/**
	 * 模糊搜索
	 */
	public static final int MODE_FUZZY = 0;
	/**
	 * 精确搜索
	 */
	public static final int MODE_EXACT = 1;
	
	

}
