/*
 * Callback for an asynchronous POST: onData receives a JSON object, onError the exception.
 */
package com.cysanix.pai.saitu.network;

import org.json.JSONObject;

public interface HttpPostAsyncCallback {
	public void onData( JSONObject jsonObject );
	public void onError( Exception exception );
}
