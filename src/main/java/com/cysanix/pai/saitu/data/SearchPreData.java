/*
 * Mutable holder for one search result row; the constructor sets type 1, no header, and empty
 * strings and image list.
 */
package com.cysanix.pai.saitu.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchPreData {
	
	public int mType;
	public boolean bHeader;
	public String mInfo;
	public String mPic;
	public ArrayList<String> mPicList;
	public JSONObject mPinDataObj;
	public JSONObject mBoardDataObj;
	public JSONObject mUserDataObj;
	
	public SearchPreData(){
		mType = 1;
		bHeader = false;
		mInfo = "";
		mPic = "";
		mPicList = new ArrayList<String>();
		// All three JSON objects start null, so readers must check before use.
		mPinDataObj = null;
		mBoardDataObj = null;
		mUserDataObj = null;
	}
}
