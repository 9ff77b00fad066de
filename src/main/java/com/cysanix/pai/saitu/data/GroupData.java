/*
 * Holds a group's category id, name and type code; the type starts at -1.
 */
package com.cysanix.pai.saitu.data;

public class GroupData {
	
	public int mGroupType = -1;
  	public String mCategoryId = "";
	public String mCategoryName = "";
	
	public GroupData() {
		
	}
}
