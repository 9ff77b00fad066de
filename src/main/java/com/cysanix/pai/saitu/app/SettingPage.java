/*
 * Settings screen that offers an update check, clearing of the in-memory image cache, logout after
 * a confirmation dialog, and the app version. initPage fixes a temporary picture path and deletes
 * any leftover file before building the views; releaseResources deletes that file again, so it
 * relies on initPage having run first. Logging out clears the stored password and starts the login
 * page in a fresh task.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.LoginManager;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.dialog.TipDialog;
import com.cysanix.pai.saitu.ui.PerfectInfoItem;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;

public class SettingPage extends BasePage {
	
	public static boolean debugEnabled = false;
    
    protected static final String logTag = SettingPage.class.getSimpleName(); 
    
    protected BasePreferences dbHelper = null;
    
    public DisplayImageOptions imageOptions = null;
    
	protected String userSession = null;
	
	/**
	 * Set in initPage; releaseResources builds a File from it, which throws NullPointerException
	 * if it is still null.
	 */
	protected String tempPicPath = null;
	
	protected int tempMode = 0;
	
	protected ImageView avatarView = null;
	
	protected LinearLayout leftLayout = null;

	protected LinearLayout rightLayout = null;

    protected ImageView iconView = null;
    
    protected TextView exitView = null;
    
    protected TextView clearCacheView = null;
    
    protected TextView updateView = null;
    
    protected String scoreboardUrl = "http://webapp.scoreboard.example/scoreboard.php?usersession=";
	
	protected ArrayList<PerfectInfoItem> infoItems = new ArrayList<PerfectInfoItem>();
	    
    
    private void initView() {
    	Log.d(logTag, "_initView() start.");    
    	
    	setContentView(R.layout.perfectinfo_page);

    	LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left_lay);
    	leftLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				closeWindow(true);
			}
		});
    	TextView middleText = (TextView) findViewById(R.id.middle_text);
    	middleText.setText(R.string.setting);
    	
    	updateView = (TextView) findViewById(R.id.tv_update); //自动升级
    	updateView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			    UmengUpdateAgent.forceUpdate(SettingPage.this);
		
				// Lets the update agent check on any network, then registers a listener that turns
				// the returned status code into a toast.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
			    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						String text = "";
						// Statuses 0 to 3 map to new version, up to date, not on Wifi and timeout;
						// any other value shows a toast with empty text.
						switch (updateStatus) {
						case 0: // has update
							text = "当前有新版本！";
							break;
						case 1: // has no update
							text = "当前已经是最新版本！";
							break;
						case 2: // none wifi
							text = "当前为 非 Wifi 状态";
							break;
						case 3: // time out
							text = "检查新版本超时！";
							break;
						}

						Toast.makeText(SettingPage.this, text, Toast.LENGTH_SHORT)
								.show();
				
				    }
			    });
			    
			    UmengUpdateAgent.forceUpdate(SettingPage.this);
			}
		});
    	
    	clearCacheView = (TextView) findViewById(R.id.tv_clear_mem_cache); //清理内存
    	clearCacheView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears only the image loader's memory cache; images cached on disk stay.
				ImageLoader.getInstance().clearMemoryCache();
				Toast.makeText(SettingPage.this, "内存缓存已清理！", Toast.LENGTH_SHORT).show();
				
			}
		});
    	exitView = (TextView)findViewById(R.id.tv_exit);    //退出账号
    	exitView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Logout asks for confirmation first; the confirm button logs out and dismisses,
				// and the cancel button only dismisses.
				final TipDialog dialog = new TipDialog(SettingPage.this);
				dialog.setTitleText("提示");
				dialog.setTipText("亲，不在赛图多玩会儿？");
				dialog.setSubscribeText("不要了");
				dialog.setCancelText("好滴再逛下");
				dialog.setSubscribeListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						logout();
						dialog.dismiss();
					}
					
				});
				dialog.setCancelListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
					
				});
				dialog.show();
			}
    		
    	});
    	TextView versionView = (TextView)findViewById(R.id.tv_version);
    	// The version view is optional in the layout; when present it shows the app name, " V "
    	// and the version name.
    	if (versionView != null) {
    		
    		versionView.setText(getString(R.string.app_name) + " V " + getVersionName());
    	}
    
        SaituApplication.getInstance().initData();
        
        // Rounded corners of radius 8, cached in memory and on disk, decoded as RGB_565 at 2 bytes
        // per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(8)).build();
    }
    
    private void logout()
    {
    	Log.d(logTag, "_logout() start.");
    	
    	LoginManager.clearPassword(this);
    	
    	Intent intent = new Intent(SaituApplication.getInstance(), RegisterAndLoginPage.class);
    	intent.putExtra("islogin", true);
    	// NEW_TASK together with CLEAR_TASK clears every activity in the existing task, this page
    	// included, before the login page starts.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
    			Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	startActivity(intent);
    	// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so on older devices this page closes
    	// itself through closeAndJump.
    	if (Build.VERSION.SDK_INT < 11) 
    	{
    		closeAndJump(SettingPage.class.getName());
    	}
    	Log.d(logTag, "_logout() end.");
            	
    }

    
    
    @Override
	protected void refreshOnResume() {
    	Log.d(logTag, "_resume() start.");     	
    	Log.d(logTag, "_resume() end.");      	
		
	}

	@Override
	protected void onMessage(Message msg) {
		
		
	}

	@Override
	protected void releaseResources() {  
    	Log.d(logTag, "_finish() start."); 
    	// Deletes the scaled temporary picture if present; tempPicPath must already have been set
    	// by initPage.
    	File file = new File(tempPicPath);
    	if (file.exists()) {
    		file.delete();
    	}
    	Log.d(logTag, "_finish() end.");  
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(logTag, "_onWindowResult() start.");    	
    	// The switch has no cases, so no request code is handled here.
    	switch (requestCode) {    	

    	}
    	Log.d(logTag, "_onWindowResult() end.");                   
	}

	@Override
	protected void initPage(Bundle savedInstance) {   		
        // Fixed path under /sdcard; a file left there from an earlier run is deleted before the
        // views are built.
        tempPicPath = "/sdcard/userpic_scaledtemp.jpg";
        File file = new File(tempPicPath);
        if (file.exists()) {
        	file.delete();
        }
        
    	initView();   
        
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		Log.d(logTag, "_onKeyDown() start.");   
		switch (keyCode) {        
		} 
		Log.d(logTag, "_onKeyDown() end"); 
		
		// Returns false for every key code.
		return false;  
	}
	
	public String getVersionName() {
	        // 获取packagemanager的实例
	        String versionName;
			try {
				// Reads the versionName of this package; any exception, such as a lookup failure,
				// yields "1.0" instead.
				PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(),0);
				
				versionName = packInfo.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				versionName = "1.0";
			}
	        
	     
	        return versionName;
	}
	 

}
