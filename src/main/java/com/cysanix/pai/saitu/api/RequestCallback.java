/*
 * Receives a post's outcome: parsed JSON on success, the exception on failure.
 */
package com.cysanix.pai.saitu.api;

import org.json.JSONObject;

public interface RequestCallback {
	/**
	 * 请求成功时调用
	 */
	public void onSuccess(JSONObject json);

	/**
	 * 请求失败时调用
	 */
	public void onError(Exception e);
}
