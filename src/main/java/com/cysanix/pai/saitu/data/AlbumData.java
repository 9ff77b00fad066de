/*
 * Holds one board (album): its identity, cover picture, access, race timing and rules, counts,
 * owner, joined users and picture lists. It implements Serializable, so every nested type it holds
 * also implements Serializable.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumData implements Serializable{
	
	public String mBoardId = "";
	public String mBoardName = "";
	public String mBoardInfo = "";
	public String mBoardPic = "";
	public int mBoardPicId = -1;
	public String mBoardPicThumbnail = "";
	
	public int mRelation = -1;
	/**
	 * Holds RetAlbumAccess codes, where public is 0 and private is 1; AlbumAccess numbers its
	 * codes differently.
	 */
	public int mBoardAccess = RetAlbumAccess.BOARD_ACCESS_PRIVATE;
	
	public int mIsRace = 0;
	
	public String mRaceReward = "";
	public String mAuthCode = "";
	public String mCreateTime = "";
	
	public String mAgreement = "";
	public String mUpdateTime = "";
	/**
	 * The joiner limit defaults to 100, while mJointerCount starts at -1.
	 */
	public int mMaxJointerCount = 100;
	 
	public String mSubmitDeadLine = "";
	public String mRaceStartime = "";
	public String mSubmitStartTime = "";
	public String mRaceDeadLine = "";
	public int mJointerCount = -1;
	public int mBoardType = 1;  //1:表示白板
	public int mVisitCount = 0;
	/**
	 * A new board starts as not joined and not visible in race terms.
	 */
	public int mIsJoined = RaceJoinedStatus.RACE_UNJOINED;
	
	public int mVisible = RaceVisibleStatus.RACE_UNVISIBLE;
	public int mIsObselecte = 0;
	public UserData mOwnerData = new UserData();
	public ArrayList<UserData> mJointUserList = new ArrayList<UserData>();
	/**
	 * 白板展示类型
	 * 0:无类型
	 * 1:markDown 
	 * 2:listview
	 */
	public int mBoardRenderType = 0;
	public ArrayList<PhotoData> mPinList = new ArrayList<PhotoData>();
	public ArrayList<PhotoData> mPhotoList = new ArrayList<PhotoData>();
	public ArrayList<RaceUserData> mRacePinList = new ArrayList<RaceUserData>();
	/**
	 * These counts are separate fields and are not derived from the sizes of the lists above.
	 */
	public int mPinListCount = 0;
	public int mPinUpdateCount = 0;
	/**
	 * Created with the board, so EXIF fields can be read without a null check until it is
	 * reassigned.
	 */
	public ExifData mExifData=new ExifData();

    public String mTotalintegral="";
    public String mTotalphotocount="";
    public int is_system=0;

    public String mSponsor="";


	public AlbumData() {
		
	}	
}
