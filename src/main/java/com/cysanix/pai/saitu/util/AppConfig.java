package com.cysanix.pai.saitu.util;

/**
 * 列表页面之间共享的“需要重新加载”标志。
 */
public final class AppConfig {
	public static boolean forceRefresh = false;
	public static boolean needRefresh = false;
	public static boolean keepGroupCache = false;
	// 好友、关注、粉丝列表：首次打开时从网络加载，ChatDataManager 同步后清除。
	public static boolean friendsNeedReload = true;
	public static boolean followsNeedReload = true;
	public static boolean fansNeedReload = true;

	private AppConfig() {
	}
}
