/*
 * Keeps a static name-to-activity map; closeActivity removes the entry and finishes that activity
 * unless it is already finishing.
 */
package com.cysanix.pai.saitu.ui;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Activities kept under a name, so another screen can close them. */
public final class ActivityManagerApplication {
	private static final Map<String, Activity> activities = new HashMap<String, Activity>();

	private ActivityManagerApplication() {
	}

	/**
	 * An activity added under a name already in use replaces the first, which then can no longer
	 * be closed here.
	 */
	public static void addActivity(Activity activity, String name) {
		activities.put(name, activity);
	}

	public static void closeActivity(String name) {
		Activity activity = activities.remove(name);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
