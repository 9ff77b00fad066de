/*
 * Keeps one lazily created, process-wide holder of an Android context, the last known connectivity
 * state and the cached screen size. initialize must run before refreshNetworkState or the screen
 * getters, because both read the stored context. A null context makes the connectivity check land
 * in its catch and report disconnected. Screen metrics are read from the window manager only on
 * first request, with -1 marking a value not yet read.
 */
package com.cysanix.pai.saitu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DeviceInfo {

	private final String TAG = DeviceInfo.class.getSimpleName();
	private static DeviceInfo instance = null;
	private Context context = null;
	private boolean debugEnabled = true;
	private boolean connected = true;
	private int networkType = -1;
	private int screenWidth = -1; 
	private int screenHeight = -1;

	// 单例方法
	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}
	
	private void initScreenMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;  
		screenHeight = dm.heightPixels;  
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void initialize(Context context) {
		this.context = context;
		refreshNetworkState();
	}

	public void logDebug(String msg) {
		if (debugEnabled) {
			Log.d(TAG, msg);
		}
	}

	public void setConnected(boolean isConnected) {
		connected = isConnected;
	}

	public boolean isConnected() {
		logDebug("isConnetctivity:" + connected);
		return connected;
	}

	/**
	 * Queries the active network, then stores and returns whether it is connected; no active
	 * network, or an unavailable one, yields false.
	 */
	public boolean refreshNetworkState() {
		boolean returnBoolean = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null;
			if (cm != null) {
				info = cm.getActiveNetworkInfo();
			}
			if (info != null && info.isAvailable()) {
				returnBoolean = info.isConnected();
				setNetworkType(info.getType());
				logDebug(String.format("network type:%d %s, subType:%d %s", info.getType(), info.getTypeName(),
						info.getSubtype(), info.getSubtypeName()));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		setNetworkType(-1);

		setConnected(returnBoolean);
		return returnBoolean;
	}
	
	public int getScreenWidth() { 
		if (screenWidth == -1) {
			initScreenMetrics();
		}
        return screenWidth;  
    } 
	
	/**
	 * initScreenMetrics fills width and height together, so the width marker also shows whether
	 * the height has been read.
	 */
	public int getScreenHeight() { 
		if (screenWidth == -1) {
			initScreenMetrics();
		}
        return screenHeight;  
    }  
	
}
