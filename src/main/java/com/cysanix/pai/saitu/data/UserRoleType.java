package com.cysanix.pai.saitu.data;

/**
 * 用户角色数据定义类
 * 
 */

public class UserRoleType {

	/***** 用户角色 *****/
	/**
	 * 普通用户
	 */
	public static final int COMMON_USER = 0;
	/**
	 * 教授用户
	 */
	public static final int PROFESSOR = 1;

}
