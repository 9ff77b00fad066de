/*
 * Holds one picture (pin) with its URLs, size, owner, EXIF data, like and collect state, ranking,
 * and comments. Like and collect states use the LINK/UNLINK and COLLECTED/UNCOLLECT codes (1 or
 * 0). Sizes default to 340x340 for the picture and 106x160 for the thumbnail until they are set.
 * setExifData copies values into the EXIF object that this picture already holds.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoData implements Serializable{
    /**
     * These codes are for filtering pins by the user's relation to them, with 0 meaning all;
     * PhotoRelation uses a different numbering.
     */
    public static final int PIN_RELATION_ALL = 0 ;
    public static final int PIN_RELATION_LIKE = 1 ;
    public static final int PIN_RELATIOIN_OWN = 2;
    public static final int PIN_RELATION_COLLECT = 3;
    public static final int LINK = 1;
    public static final int UNLINK = 0;
    public static final int COLLECTED = 1;
    public static final int UNCOLLECT = 0;
    
    

	
    public int mLinkedCount = 0;
    
    public int mCollectCount = 0;
    public int mLinkState = UNLINK;//0 代表没有点赞 1 代表点赞
    public int mCollectState = UNCOLLECT; //0 代表没有收藏 1代表收藏
	public String mPinShareURL = "";
	public String mId = "";
	public int mIsObselete = 0;
	public String  mDesc = "";      //图片描述
	public String  mPhotoUrl = "";  // 图片原图地址
	public String  mPhotoUrlThumnail = "";  //图片缩略图地址
	public int    mIsOriginal=1;
	public int    mPoint=0;
	public int    mPictureurlId=0;
	public int    mWidth=340;
	public int    mHeight=340;
	public int    mThumnailWidth=106;
	public int    mThumnailHeight=160;
    public int     mPinType = MediaType.PICTURE;
    public String  mAlbumId = "";  //添加该图片的白板ID
    public String  mAlbumName = "";
    public String  mName = "";
	public String  mCreateTime = "";
	public String  mUpdateTime = "";
	
	public UserData  mOwner = new UserData(); //添加该图片的白板的拥有者
	public ExifData mExifData=new ExifData();																						
    /**
     * -1 by default, which is separate from the size of mCommentList.
     */
    public int     mCommentCount = -1;
    public boolean bUpdateSucc = false;
    public String  mTag = "";
    public String  mRanking = "";
    public int mIntegral;
    
    /**
     * MsgData.getMsgInfo reads the first entry of this list as the comment text for comment
     * messages.
     */
    public ArrayList<CommentData> mCommentList = new ArrayList<CommentData>();  
    
    
    /**
     * 复制exif数据
     * @param exif
     */
    public void setExifData(ExifData exif){
    	// A null argument changes nothing. Otherwise the fields are copied into the existing
    	// mExifData instead of replacing the reference, so later changes to the argument do not
    	// reach this picture. mShutter is not copied and keeps its prior value.
    	if(exif!=null){
    		
    		mExifData.mAperture=exif.mAperture;
    		mExifData.mExposureTime=exif.mExposureTime;
    		mExifData.mISO=exif.mISO;
    		mExifData.mMaker=exif.mMaker;
    		mExifData.mModel=exif.mModel;
    		mExifData.mRotate=exif.mRotate;
    		mExifData.mFocalLength=exif.mFocalLength;
    		
    	}
		
	}
    
	public PhotoData() {

	}
	

}
