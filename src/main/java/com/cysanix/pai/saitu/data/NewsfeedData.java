/*
 * Holds one newsfeed item: a pin's ids, share URL, size, description, relation code, timestamps,
 * owner, and its photos. The width, height and relation start at 0, and the owner and photo list
 * are created with the object.
 */
package com.cysanix.pai.saitu.data;

import java.util.ArrayList;

public class NewsfeedData {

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
	public ArrayList<PhotoData> mPhotoList = new ArrayList<PhotoData>();
	
	public NewsfeedData() {
		
	}
}
