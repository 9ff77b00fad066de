/*
 * Message content for the IM library that carries one text, set by the constructor and only read
 * afterwards.
 */
package com.cysanix.pai.saitu.message;

import io.rong.imlib.model.MessageContent;

/**
 * 自定义消息：对方删除了好友关系。
 */
public class DeAgreedFriendRequestMessage extends MessageContent {

	private String message;

	public DeAgreedFriendRequestMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
