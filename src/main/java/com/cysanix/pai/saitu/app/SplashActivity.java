/*
 * Splash screen that shows the first configured splash image and starts a login attempt and the
 * push service. After two seconds it routes to the login page or the main activity, depending on
 * the login status. A background timer thread polls that status until it leaves 0, starts the
 * matching activity and then finishes the splash. Back or destroy cancels the timer.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.LoginManager;
import com.cysanix.pai.saitu.database.BasePreferences;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends InstrumentedActivity
{
	public String logTag = SplashActivity.class.getSimpleName();

	BasePreferences database = null;

	/**
	 * Full-colour ARGB_8888 options with corner radius 10, cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.displayer(new RoundedBitmapDisplayer(10)).build();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(logTag, "Create");
		database = BasePreferences.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		ImageView infoView = (ImageView) findViewById(R.id.splashInfoId);
		Log.d(logTag, "size:" + SaituApplication.getInstance().splashImages.size());
		// Only the first splash entry is shown; an empty list leaves the layout's default image in
		// place.
		if (SaituApplication.getInstance().splashImages.size() > 0) {
			ImageLoader.getInstance().displayImage(SaituApplication.getInstance().splashImages.get(0).mAdUrl, infoView, imageOptions);
		}
		// Timer(true) runs on a daemon thread, so the pending task does not keep the process
		// alive; the task fires once after 2000 ms.
		splashTimer = new Timer(true);
		splashTimer.schedule(splashTask, 2000);

		// Login starts now and runs while the splash is visible; the timer task later reads its
		// status.
		LoginManager.login(this);
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	private Timer splashTimer = null;
	private TimerTask splashTask = new TimerTask()
	{
		@Override
		public void run()
		{  
			// Runs on the timer thread. Status 3 or 2 opens the login page, 1 opens the main
			// activity, 0 keeps looping with a 1 ms sleep, and any other value ends the loop
			// without starting anything.
			boolean bLoop = false;
			if (database == null)
			{
				database = BasePreferences.getInstance();
			}
			// poll until the login status is no longer 0
			do
			{
				bLoop = false;
				if (3 == LoginManager.getLoginStatus() || 
				    2 == LoginManager.getLoginStatus())
				{
					Intent intent = new Intent(SaituApplication.getInstance(), RegisterAndLoginPage.class);
					intent.putExtra("islogin", true);
					startActivity(intent);
				}
				else if (1 == LoginManager.getLoginStatus())
				{
					Intent intent = new Intent(SaituApplication.getInstance(), SaituActivity.class);
					// Started through the application context, which needs FLAG_ACTIVITY_NEW_TASK;
					// a non-empty push message from the launching intent is forwarded.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (getIntent() != null) {
		        		String pushMsg = getIntent().getStringExtra("pushnotificationmsg");
		            	if (!TextUtils.isEmpty(pushMsg)) {
		            		intent.putExtra("pushnotificationmsg", pushMsg);
		            	}
		        	} 
					SaituApplication.getInstance().startActivity(intent);
				}
				else if (LoginManager.getLoginStatus() == 0)
				{  
					bLoop = true;
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (bLoop);

			finish();
		}
	};

	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops a task that has not yet started; nulling the fields makes the same
		// check in onKeyDown skip a second cancel.
		if (splashTimer != null)
		{
			splashTimer.cancel();
			splashTimer = null;
			splashTask = null;
		}

		Log.i(logTag, "Destroy");
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.i(logTag, "onKeyDown KEYCODE_BACK");
			if (splashTimer != null)
			{
				splashTimer.cancel();
				splashTimer = null;
				splashTask = null;
			}
			finish();
		}

		// Returns true for every key, so all key events are consumed here; only Back acts.
		return true;
	}

	protected void onPause()
	{  
		super.onPause();  
 
	}

	public void onResume()
	{ 
		super.onResume(); 
		Log.i(logTag, "Resume");
 
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d(logTag, "Start");
	}
}
