/*
 * Holds one ranking row: a user's id, nickname, avatar URLs, and their integral score within an
 * album; the score starts at 0.
 */
package com.cysanix.pai.saitu.data;

public class RankUserData {
	public String mId = "";
	public String mAlbumId = "";
	public String mUserId = "";
	public String mUserNickName = "";
	public int mIntegral = 0;
	public String mAvatarUrlId = "";
	public String mAvatarUrl = "";
	public String mAvatarUrlThumbnail = "";
	
	public RankUserData() {
		
	}
}
