/*
 * Holds one board's data, including contest settings, as public mutable fields that start
 * non-null: empty strings, fixed numbers, and empty lists or fresh nested objects. A reader can
 * use any field without a null check unless some code has set it to null. The lower block repeats
 * many ideas of the upper one under other names, such as createdAt and createTime or title and
 * name. Nothing here copies one into the other, so a writer must fill the exact field its reader
 * uses.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every non-transient field, so each object reachable through the nested
 * fields and lists must itself be serializable for writing to succeed.
 */
public class BoardDetail implements Serializable {
	
	public int status=0;
	
	public String title="";
	public String content="";
	public String picUrl="";	
	public String location="";
	/**
	 * maxMembers, pinCount and rank start at -1 while the counters below start at 0, so a test for
	 * an unset value must match each field's own default.
	 */
	public int maxMembers=-1;
	public String coverUrl="";
	public int pinCount=-1;
	public int boardType=1;
	public int privacy=0;

	public String createdAt="";
	public String updatedAt="";
	public String lastPinId="";
	
	public String tags="";	
    public String extraInfo="";		 
	public int pageSize=100;
	public String category="";
	public String subcategory="";
	public String keywords="";
	public String remark="";
	public int rank=-1;
	public int enabled=1;
	
	public int likeCount =0;
	public int commentCount=0; 
	public int shareCount=0; 
	public int viewCount=0; 
	
	public UserData user = new UserData(); 
	public ArrayList<UserData> memberList = new ArrayList<UserData>();
	public int memberTotal = 0;
	public ArrayList<PinData> pins = new ArrayList<PinData>(); 
	public ArrayList<PinData> comments = new ArrayList<PinData>();
	
	public ArrayList<PhotoGroup> tagList = new ArrayList<PhotoGroup>();
	
	public int pinTotal=0;
    public int boardTotal = 0;
	
	public PhotoExifInfo info=new PhotoExifInfo();
	
	public String joinCode="";
	public String inviteCode="";
	public int flag=0;
	
	public String key1="";
	public String key2="";
	public String key3="";
	public String key4="";
	public String key5="";
	// 专辑/比赛字段：其它代码以下列名字读写。
	public String id="";
	public String boardId="";
	public String name="";
	public String boardName="";
	public String description="";
	public String boardInfo="";
	public String createTime="";
	public String updateTime="";
	public String time="";
	public String sponsor="";
	public String authCode="";
	public String submitStartTime="";
	public String submitDeadline="";
	public String raceStartTime="";
	public String raceDeadline="";
	public String imageUrl="";
	public String boardPic="";
	public String coverData="";
	public String coverThumbnailUrl="";
	public String coverUrlThumbnail="";
	public String adImageUrl="";
	public String adImageUrlThumbnail="";
	public String promoteImageUrl="";
	public String promoteImageUrlThumbnail="";
	public int type=0;
	public int isRace=0;
	public int isPrivate=0;
	public int isObsolete=0;
	public int obsolete=0;
	public int open=0;
	public int relation=0;
	public int boardAccess=0;
	public int coverUrlId=0;
	public int coverImageId=0;
	public int peopleLimit=0;
	public int maxJointerCount=0;
	public int pinListCount=0;
	public int visitCount=0;
	public UserData owner = new UserData();
	public UserData creator = new UserData();
	public ArrayList<UserData> jointers = new ArrayList<UserData>();
}
