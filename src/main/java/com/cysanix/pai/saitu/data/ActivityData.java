/*
 * Holds one activity record and the current user's relation to it, coded by the relation
 * constants. Every string defaults to empty, and the sponsor and joiner list are created with the
 * object, so they are non-null until reassigned.
 */
package com.cysanix.pai.saitu.data;

import java.util.ArrayList;

public class ActivityData {
	
	static public final int ACTIVITY_RELATION_SELF = 0;  //表示当前用户与该活动属于“发起”关系
	static public final int ACTIVITY_RELATION_SHARE_CREATE = 1;  //表示当前用户与该活动属于“共建”关系
	static public final int ACTIVITY_RELATION_FOLLOW = 2; //表示当前用户与该活动属于“关注“关系	
	/**
	 * This value is the default for mActivityRelation, so a new record counts as unrelated until
	 * it is set.
	 */
	static public final int ACTIVITY_RELATION_NOTHING = 99; //表示当前用户与该活动属于“无相关”关系	
	
	public String id = "";
	public String mActivityName = "";
	public String mActivityInfo = "";  
	public String time = "";  
	public String countryId = "";
	public String provinceId = "";
	public String mCityId = "";
	public String districtId = "";
	public String address = "";
	public String mActivityCost = "";
	
	public int mActivityRelation = ACTIVITY_RELATION_NOTHING;
	
	public String mActivityPic = "";
	public String mActivityUrl = "";
	public String categoryId = "";
	public UserData mActivitySponsor = new UserData();
	public ArrayList<UserData> mJointList = new ArrayList<UserData>();
	/**
	 * The three counts are plain fields that the code never updates from mJointList.
	 */
	public int mJointNum = 0;
	public int mMaxJointNum = 0;
	public int mFollowNum = 0;
	
	public ActivityData(){
		
	}
}
