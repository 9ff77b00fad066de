/*
 * Defines the integer codes for the three ways a user leaves a board's custom message flow.
 */
package com.cysanix.pai.saitu.data;

/**
 * 退出，取消关注  或 拒绝加入 白板的自定义消息.
 */
public class AlbumQuitAction {

	public static final int QUIT_BOARD = 1;
	public static final int CANCEL_FOLLOW = 2;
	public static final int REFUSE_INVITE = 3;
}
