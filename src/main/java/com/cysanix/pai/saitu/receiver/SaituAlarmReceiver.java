package com.cysanix.pai.saitu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysanix.pai.saitu.api.HttpHelper;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.service.SaituMessageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * SaituService's repeating alarm: fetches the signed-in user's messages and updates and hands them
 * to SaituMessageManager, which stores the new ones and raises the notifications.
 */
public class SaituAlarmReceiver extends BroadcastReceiver {

	private final String tag = SaituAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		BoardListData user = SaituApplication.getInstance().getCurrentUser();
		// Signed out: nothing is fetched.
		if (user == null) {
			return;
		}
		final SaituMessageManager manager = SaituMessageManager.getInstance();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userid", user.uid));
		parameters.add(new BasicNameValuePair("password", user.lang));
		// Code 1 carries new messages (msg/get), code 2 updates to followed albums and photos
		// (msg/update); the manager's handler tells them apart by code.
		for (final int code : new int[] { 1, 2 }) {
			HttpHelper.asyncPost(new RequestCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// Handled on the manager's handler, with the code as what and the reply as
					// obj.
					manager.handler.obtainMessage(code, json).sendToTarget();
				}

				@Override
				public void onError(Exception e) {
					// Failures are only logged; the next alarm fetches again.
					Log.e(tag, "get messages " + code + ": " + e);
				}
			}, "http://media.pictures.example/mm/interface/msg/" + (code == 1 ? "get" : "update") + ".php?devicetype=1",
					parameters, tag + code + System.currentTimeMillis());
		}
	}
}
