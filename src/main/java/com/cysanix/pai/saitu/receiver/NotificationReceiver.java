package com.cysanix.pai.saitu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanix.pai.saitu.app.SplashActivity;

/**
 * A tap on a push notification: opens the app through SplashActivity, which hands the push
 * ("pushnotificationmsg") on to the main screen once the user is signed in.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent start = new Intent(context, SplashActivity.class);
		// Starting an activity from a receiver's context needs a new task.
		start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Passed on as is; null when the push carried no such extra.
		start.putExtra("pushnotificationmsg", intent.getStringExtra("pushnotificationmsg"));
		context.startActivity(start);
	}
}
