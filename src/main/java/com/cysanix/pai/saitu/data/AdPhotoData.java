/*
 * Holds one advertisement picture record with its picture URL, thumbnail URL, priority and update
 * time; all fields start empty or 0.
 */
package com.cysanix.pai.saitu.data;

public class AdPhotoData {	
    public String mId = "";
    public int mIsObselete = 0;
    public String mAdUrl = "";
    public String mAdThumbnailUrl = "";
    public int mAdUrlId = 0;
    public int mPriority = 0;
    public String mUpdateTime = "";
    
    public AdPhotoData(){
    	
	}
}
