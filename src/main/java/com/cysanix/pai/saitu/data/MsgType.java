/*
 * Defines the integer codes for contact, album and friend-newsfeed message types; the values are
 * separate codes, not a contiguous range.
 */
package com.cysanix.pai.saitu.data;

public class MsgType {
	static public final int MSG_TYPE_APPLY_FOR_CONTACT = 1;
	static public final int MSG_TYPE_AGREE_TO_CONTACT = 2;
	static public final int MSG_TYPE_APPLY_FOR_ALBUM = 4;
	static public final int MSG_TYPE_AGREE_TO_ALBUM = 5;
	static public final int MSG_TYPE_FRIEND_NEWSFEED = 7;;
}
