package com.cysanix.pai.saitu.ui;

/**
 * 分享产生事件的回调函数定义
 */
public class ShareCallbacks {
	/**
	 * Shares the TAG convention of the other ui classes though this class only holds the
	 * interface.
	 */
	private final static String TAG = ShareCallbacks.class.getSimpleName();

	/**
	 * 定义分享的监听器
	 */
	public interface ShareListener {
		/**
		 * 分享结果
		 * 
		 * @param code
		 */
		void onShareCode(int code);

		/**
		 * 选择分享的对象
		 * 
		 * @param name
		 *            平台名称
		 */
		void onShareSelected(String name);
	}

}
