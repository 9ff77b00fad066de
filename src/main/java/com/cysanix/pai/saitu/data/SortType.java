package com.cysanix.pai.saitu.data;

/**
 * 搜索排列数据定义类
 *
 */

public class SortType {
	
	/***** 排列方式*****/
	/**
	 * 时间创建时间
	 */
	public static final int CREATE_TIME = 0;
	/**
	 * 时间更新时间
	 */
	public static final int UPDATA_TIME = 1;
	/**
	 * 喜爱度
	 */
	public static final int HEAT = 2;

}
