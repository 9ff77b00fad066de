/*
 * Holds one page of home feed items as raw JSON objects, with the page number starting at 1 and
 * the item type starting at -1.
 */
package com.cysanix.pai.saitu.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomePageData {
	
	public ArrayList<JSONObject> mObjList = new ArrayList<JSONObject>();
	public int mCurPage = 1;
	public int mObjType = -1;
	
	public HomePageData() {
		 
	}
}
