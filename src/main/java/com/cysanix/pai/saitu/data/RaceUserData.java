/*
 * Holds one user's race entry on a board: the pin's ids, size, description, timestamps, owner, and
 * the photos submitted. The comment and like totals start at 0 and are plain fields that are not
 * computed from mPhotoList. It is Serializable so that AlbumData, which holds these entries, can
 * be serialized.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class RaceUserData implements Serializable{
	public String mPinId = "";
	public String mAlbumId = "";
	public String mAlbumName = "";
	public String mPinShareURL = "";
	public int mWidth = 0;
	public int mHeight = 0;
	public String mPinInfo = "";
	public int mPinRelation = 0;
	public String mCreateTime = "";
	public String mUpdateTime = "";
	public UserData mOwner = new UserData();
	public int mTotalComment = 0;
	public int mTotalLike = 0;
	
	public ArrayList<PhotoData> mPhotoList = new ArrayList<PhotoData>();
	
	public RaceUserData() {
		
	}
}
