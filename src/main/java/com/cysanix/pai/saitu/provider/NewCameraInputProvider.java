/*
 * Panel entry that declares only a constructor, which hands the IM context to ExtendProvider
 * unchanged.
 */
package com.cysanix.pai.saitu.provider;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 会话"+"面板：拍照。
 */
public class NewCameraInputProvider extends InputProvider.ExtendProvider {

	public NewCameraInputProvider(RongContext context) {
		super(context);
	}
}
