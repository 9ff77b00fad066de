package com.cysanix.pai.saitu.chatphoto;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 会话"+"面板：从相册选择照片。
 */
public class PhotoCollectionsProvider extends InputProvider.ExtendProvider {

	/**
	 * Passes the RongIM context to the base extend provider.
	 */
	public PhotoCollectionsProvider(RongContext context) {
		super(context);
	}
}
