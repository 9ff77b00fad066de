/*
 * Base activity that turns lifecycle callbacks into abstract hooks for subclasses. onCreate
 * removes the title bar, registers the page with SaituApplication and then calls initPage.
 * onResume calls refreshOnResume, and onDestroy unregisters the page and calls releaseResources.
 * Results and key presses pass through handleActivityResult and handleKeyDown. Messages posted
 * through sendToHandler reach onMessage on the handler's thread.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

/**
 *所有Activity的基类，封装了一些通用方法
 */
public abstract class BasePage extends Activity
{
	protected static int maxOpenWindows = 0;

	protected static int openWindowCount = 0;

	/**
	 * The Handler is built without an explicit Looper, so it binds to the looper of the thread
	 * that creates the page. A message sent from any thread is therefore handled on that thread
	 * and passed on to onMessage.
	 */
	protected Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			onMessage(msg);
		}
	};

	/**
	 * The page is finished before the application opens the target page, so this page does not
	 * stay on the back stack behind the new one.
	 */
	public void closeAndJump(String targetClass)
	{
		finish();
		SaituApplication.getInstance().openPage(targetClass);
	}

	/**
	 * 关闭当前窗体
	 */
	protected void closeWindow(boolean isNoAnim)
	{
		Log.d("BaseWindow", "_closeWindow() start");
		finish();
		if (!isNoAnim)
			overridePendingTransition(0, 0);

		Log.d("BaseWindow", "_closeWindow() end");
	}

	/**
	 * 处理键盘事件,返回true时，onKeyDown将不调用super.onKeyDown
	 */
	protected abstract boolean handleKeyDown(int keyCode, KeyEvent event);

	/**
	 * 打开新窗体
	 * 
	 * @param intent
	 *            :intent
	 * @param requestCode
	 *            :请求码
	 */
	public boolean startWindowForResult(Intent intent, int requestCode, int inAnimRes, int outAnimRes)
	{
		Log.d("BaseWindow", "_startWindowForResult() start");
		// Returns true unless starting the activity throws. ActivityNotFoundException (no activity
		// matches the intent) and any other exception are logged and give false. The transition is
		// applied right after the start so that it affects this switch.
		boolean result = true;
		try
		{
			startActivityForResult(intent, requestCode);
			overridePendingTransition(inAnimRes, outAnimRes);
		}
		catch(ActivityNotFoundException e1)
		{
			e1.printStackTrace();
			result = false;
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
			result = false;
		}
		Log.d("BaseWindow", "_startWindowForResult() end");
		return result;
	}

	public boolean startWindowForResult(Intent i, int reqCode, boolean isNoAnim)
	{
		Log.d("BaseWindow", "_startWindowForResult() start");
		boolean result = true;
		try
		{
			startActivityForResult(i, reqCode);
			if (!isNoAnim)
				overridePendingTransition(0, 0);
		}
		catch(ActivityNotFoundException e1)
		{
			e1.printStackTrace();
			result = false;
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
			result = false;
		}
		Log.d("BaseWindow", "_startWindowForResult() end");
		return result;
	}

	/**
	 * Works like startWindowForResult, but no result comes back to handleActivityResult.
	 */
	protected boolean startWindow(Intent intent, boolean isNoAnim)
	{
		Log.d("BaseWindow", "_startWindow() start");
		boolean result = true;
		try
		{
			startActivity(intent);
			if (!isNoAnim)
				overridePendingTransition(0, 0);
		}
		catch(ActivityNotFoundException e1)
		{
			e1.printStackTrace();
			result = false;
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
			result = false;
		}
		Log.d("BaseWindow", "_startWindow() end");
		return result;
	}

	/**
	 * Returns Handler.sendMessage's result, which is false when the message could not be queued.
	 */
	public boolean sendToHandler(Message msg)
	{
		Log.d("BaseWindow", "haveMessage() start");
		boolean ret = messageHandler.sendMessage(msg);
		Log.d("BaseWindow", "haveMessage() end");
		return ret;
	}
	
	/**
	 * 接收消息
	 */
	protected abstract void onMessage(Message msg);

	/**
	 * 初始化页面
	 */
	protected abstract void initPage(Bundle savedInstanceState);

	/**
	 * 页面resume时调用
	 */
	protected abstract void refreshOnResume();

	/**
	 * 页面销毁时调用
	 */
	protected abstract void releaseResources();

	/**
	 * 处理startWindow后，子Activity的返回,不用手动调用
	 * 
	 * @param resultCode
	 *            :子页面关闭时返回的数据failed，succes等
	 * @param data
	 *            :子页面返回的数据
	 */
	protected abstract void handleActivityResult(int requestCode,int resultCode, Intent data);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("BaseWindow", "onActivityResult() start");
		// The superclass runs first, then the subclass hook receives the same codes unchanged.
		handleActivityResult(requestCode, resultCode, data);
		Log.d("BaseWindow", "onActivityResult() end");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("BaseWindow", "onCreate() start");

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The page is registered with the application before initPage runs. The title-bar request
		// above comes before initPage, so a subclass may call setContentView inside initPage.
		SaituApplication.getInstance().addActivity(this);
		initPage(savedInstanceState);
		Log.d("BaseWindow", "onCreate() end");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("BaseWindow", "onDestroy() start");
		// The page is unregistered before its resources are released.
		SaituApplication.getInstance().removeActivity(this);
		releaseResources();
		Log.d("BaseWindow", "onDestroy() end");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d("BaseWindow", "onKeyDown() start");
		// If handleKeyDown returns true, for example after handling BACK itself, super.onKeyDown
		// is skipped and the default BACK behaviour does not run.
		boolean flag = handleKeyDown(keyCode, event);
		if (!flag)
			flag = super.onKeyDown(keyCode, event);

		Log.d("BaseWindow", "onKeyDown() end");
		return flag;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("BaseWindow", "onResume() start");
		refreshOnResume();
		Log.d("BaseWindow", "onResume() end");
	}
}
