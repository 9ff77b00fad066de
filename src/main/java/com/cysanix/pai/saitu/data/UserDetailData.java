/*
 * Carries a user's full profile as public fields, with defaults set by the no-arg constructor,
 * plus an optional album list. getUserData narrows it to a UserData holding only id, nickname,
 * real name, description and avatar URL.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.List;

/**
 * 用户详细信息数据类
 * 
 */

public class UserDetailData implements Serializable {

	public String mResume;
	public int mRoleType;
	public String mScorePoint;
	public int mAlbumPeopleLimit;
	public String mDesc;
	public String mAgeFieldId;
	public int mUserDevelId;
	public String mId;
	public String mUserName;
	public String mCreateDate;
	public int mAlbumLimit;
	public String mFrequentLocation;
	public String mStarClass;
	public int mAge;
	public int mIsmyFriend;
	public int mIsmyIdol;
	public int mIsmyFans;
	public int mGender;
	public String mFrequentCamera;
	public String mTitleRgbValue;
	public String mHomeTown; // 家乡
	public String mNickName;
	public String mRealName;
	public String mAgeFieldString;
	public String mHobbies; // 爱好
	public String mStnum;
	public int mAlbumPhotosLimit;
	public int mReportLimit;
	public int mIsIrregularity;
	public String mPrice;
	public String mPlatformFrom;
	public int mRacePhotosLimit;
	public String mUpdateDate;
	public int mAvatarUrlId;
	public String mAvatarUrl;
	public String mAvatarUrlThumbnail;
	public String mPasswordMD5;
	public String mMobile;
	public String mToken;
	/**
	 * Left null by the no-arg constructor; only the list constructor sets it, keeping the
	 * reference passed in.
	 */
	public List<AlbumData> albumlist;

	public UserDetailData() {
		// Unlike the other strings, the resume starts as null rather than empty, so readers must
		// null-check it.
		mResume = null;
		mRoleType = 0;
		mScorePoint = "";
		// Quota defaults: 3 album people, 3 albums, 30 photos per album, 100 reports, 10000 race
		// photos.
		mAlbumPeopleLimit = 3;
		mDesc = "";
		mAgeFieldId = "";
		// -1 marks an id not yet known, as for the avatar id.
		mUserDevelId = -1;
		mId = "";
		mUserName = "";
		mCreateDate = "";
		mAlbumLimit = 3;
		mFrequentLocation = "";
		mStarClass = "";
		mAge = 0;
		mIsmyFriend = 0;
		mIsmyIdol = 0;
		mIsmyFans = 0;
		mGender = 0;
		mFrequentCamera = "";
		mTitleRgbValue = "";
		mHomeTown = "";
		mNickName = "";
		mRealName = "";
		mAgeFieldString = "";
		mHobbies = "";
		mStnum = "";
		mAlbumPhotosLimit = 30;
		mReportLimit = 100;
		mIsIrregularity = 0;
		mPrice = "";
		mPlatformFrom = "";
		mRacePhotosLimit = 10000;
		mUpdateDate = "";
		mAvatarUrlId = -1;
		mAvatarUrl = "";
		mAvatarUrlThumbnail = "";
		mPasswordMD5 = "";
		mMobile = "";
		mToken = "";
	}

	public UserDetailData(List<AlbumData> albumlist) {
		// Runs the defaults first so the album list is the only field that differs.
		this();
		this.albumlist = albumlist;
	}

	public UserData getUserData() {
		UserData userData = new UserData();
		// String.valueOf turns a null id into the text "null" rather than null.
		userData.mUserId = String.valueOf(this.mId);
		userData.mNickName = this.mNickName;
		userData.mTrueName = this.mRealName;
		userData.mUserInfo = this.mDesc;
		userData.mUserPic = this.mAvatarUrl;
		return userData;
	}
}
