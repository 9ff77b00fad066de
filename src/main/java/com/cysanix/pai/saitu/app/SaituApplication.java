/*
 * Process-wide singleton, set first in onCreate so later setup steps can call getInstance. It
 * holds the logged-in user (one object behind many getter names), a four-thread pool with futures
 * kept by string key, the stack of open pages used by goBack, and static media player flags.
 * setUser also copies the login fields into userDetailData for code that reads that object.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysanix.pai.saitu.data.AdPhotoData;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.UserDetailData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.util.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 应用程序类：保存登录用户、请求线程池、页面栈和共享的视频播放器。
 */
public class SaituApplication extends Application {

	private static SaituApplication instance;

	public static MediaPlayer mediaPlayer;
	public static boolean isMediaPlaying = false;
	public static boolean mIsMediaPrepared = false;

	public final List<AdPhotoData> splashImages = new ArrayList<AdPhotoData>();
	public final List<Activity> pages = new ArrayList<Activity>();

	private final ExecutorService threadPool = Executors.newFixedThreadPool(4);
	/**
	 * ConcurrentHashMap rejects null keys and values. addFuture replaces an existing entry under
	 * the same key without cancelling it.
	 */
	private final Map<String, Future<?>> futures = new ConcurrentHashMap<String, Future<?>>();
	// 未登录时是一个空的用户（uid 为空），游客也可以浏览。
	private BoardListData user = new BoardListData();
	private UserDetailData userDetailData = new UserDetailData();

	public static SaituApplication getInstance() {
		return instance;
	}

	public static SaituApplication getApp() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		BasePreferences.getInstance().setContext(this);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		DeviceInfo.getInstance().initialize(this);
		RongIM.init(this);
		RongCloudEvent.init(this);
		ChatDataManager.init(this);
		initData();
	}

	public void initData() {
		if (!ImageLoader.getInstance().isInited()) {
			// The check lets initData be called more than once without configuring ImageLoader
			// again.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	// 当前登录用户：各代码以不同的名字读取同一个对象。
	public BoardListData getCurrentUser() {
		return user;
	}

	public BoardListData getUserData() {
		return user;
	}

	public BoardListData getUserInfo() {
		return user;
	}

	public BoardListData getLoginUser() {
		return user;
	}

	public BoardListData getAccount() {
		return user;
	}

	public BoardListData getLoginInfo() {
		return user;
	}

	public void setUser(BoardListData user) {
		// Passing null resets to an empty user, which isLogin reports as logged out.
		this.user = user == null ? new BoardListData() : user;
		// 旧代码从 UserDetailData 读取同一个登录用户。
		userDetailData.mId = this.user.uid;
		userDetailData.mPasswordMD5 = this.user.lang;
		userDetailData.mToken = this.user.device;
		userDetailData.mAvatarUrl = this.user.signature;
	}

	public void setUserInfo(BoardListData user) {
		setUser(user);
	}

	public boolean isLogin() {
		// Logged in means a non-empty uid.
		return user.uid.length() > 0;
	}

	public boolean isLoggedIn() {
		return isLogin();
	}

	public UserDetailData getUserDetailData() {
		return userDetailData;
	}

	public void setUserDetailData(UserDetailData data) {
		userDetailData = data;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public void addFuture(String key, Future<?> future) {
		futures.put(key, future);
	}

	public Future<?> getFuture(String key) {
		return futures.get(key);
	}

	public void removeFuture(String key) {
		futures.remove(key);
	}

	public void addActivity(Activity page) {
		pages.add(page);
	}

	public void removeActivity(Activity page) {
		pages.remove(page);
	}

	public void openPage(String className) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
		// not from an activity.
		startActivity(new Intent().setClassName(this, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// 关闭最上层的页面。
	public void goBack() {
		if (!pages.isEmpty()) {
			// A page leaves the list only when it removes itself. Two calls before its onDestroy
			// would finish the same page twice.
			pages.get(pages.size() - 1).finish();
		}
	}

	public void exitPage() {
		goBack();
	}

	public void releaseResources() {
		// The flags are reset only when a player exists.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			isMediaPlaying = false;
			mIsMediaPrepared = false;
		}
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isForeground() {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matches this app's process by package name. The result is true only at
				// IMPORTANCE_FOREGROUND, and false when no list or no matching process is found.
				if (process.processName.equals(getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public boolean isToastEnabled() {
		// Toasts are allowed only while the app is in the foreground.
		return isForeground();
	}
}
