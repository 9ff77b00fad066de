/*
 * Share target entry; the constructor marks the logo unset with -1.
 */
package com.cysanix.pai.saitu.data;

public class SharePlatformData {
	public int mLogo;
	public String mShowName;
	public String mPlatforeName;
	
	public SharePlatformData(){
		mLogo = -1;
		mShowName = "";
		mPlatforeName = "";
	}
}
