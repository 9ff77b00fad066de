package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一张照片（pin）。
 */
public class PinData implements Serializable {
	/**
	 * Several fields below look alike but are separate, such as isLike, isLiked and likedState, or
	 * comments and commentList. Setting one never updates the others, so readers and writers must
	 * agree on which one they use. All field types must be Serializable for the class to
	 * serialize; PhotoExifInfo is.
	 */
	public int sortValue = 0;

	public String id = "";
	public String pinId = "";
	public String photoId = "";
	public String albumId = "";
	public String boardId = "";
	public String ownerId = "";
	public String name = "";
	public String title = "";
	public String photoName = "";
	public String description = "";
	public String desc = "";
	public String info = "";
	public String pinInfo = "";
	public String tag = "";
	public int type = 0;
	public int pinType = 0;
	public String createTime = "";
	public String updateTime = "";
	public String formattedTime = "";
	public String createStatus = "";

	public String boardName = "";
	public String boardTitle = "";
	public String boardContent = "";
	public UserData boardUser = new UserData();

	public UserData user = new UserData();
	public UserData createUser = new UserData();
	public UserData owner = new UserData();

	public PhotoExifInfo exifInfo = new PhotoExifInfo();

	public int mediaType = 0;
	public String media = "";
	public String pinMedia = "";
	public String mediaPath = "";
	public int mediaId = 0;
	public int mediaSecond = 0;
	public int imageSource = 0;
	public int sourceType = 0;
	public String url = "";
	public String webUrl = "";
	public String imageUrl = "";
	public int imageId = 0;
	public int imageSecondField = 0;
	public String photoUrl = "";
	public int photoUrlId = 0;
	public int photoUrlField = 0;
	public int photoPathId = 0;
	public int photoPathField = 0;
	public int photoPathSecond = 0;
	public int pictureUrlId = 0;
	public int pictureId = 0;
	public int pictureSecondField = 0;
	public String middleUrl = "";
	public int middleId = 0;
	public int middleSecondField = 0;
	public int middlePathId = 0;
	public int middlePathSecond = 0;
	public String thumbnailUrl = "";
	public String thumbUrl = "";
	public int thumbnailId = 0;
	public int thumbnailSecondField = 0;
	public int thumbPathId = 0;
	public int thumbPathField = 0;
	public int thumbPathSecond = 0;
	public int width = 0;
	public int height = 0;
	public int imageWidth = 0;
	public int imageHeight = 0;

	public int isOriginal = 0;
	public int original = 0;
	public int isObsolete = 0;
	public int obsolete = 0;
	public int isLike = 0;
	public int isLiked = 0;
	public int likedState = 0;
	public int isCollect = 0;
	public int isCollected = 0;
	public int collectedState = 0;
	public int likeCount = 0;
	public int likedCount = 0;
	public int collectCount = 0;
	public int collectedCount = 0;
	public int commentCount = 0;
	public int point = 0;
	public int score = 0;
	public String ranking = "";
	public boolean isDetailLoaded = false;

	public ArrayList<CommentData> comments = new ArrayList<CommentData>();
	public ArrayList<CommentData> commentList = new ArrayList<CommentData>();

	/**
	 * Stores the given reference. A null argument leaves exifInfo null, unlike its non-null
	 * initial value.
	 */
	public void applyExifInfo(PhotoExifInfo info) {
		exifInfo = info;
	}
}
