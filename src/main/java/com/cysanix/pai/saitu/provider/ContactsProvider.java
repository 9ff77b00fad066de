/*
 * Declares only a constructor, which passes the IM context to the superclass.
 */
package com.cysanix.pai.saitu.provider;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 会话"+"面板：发送联系人名片。
 */
public class ContactsProvider extends InputProvider.ExtendProvider {

	public ContactsProvider(RongContext context) {
		super(context);
	}
}
