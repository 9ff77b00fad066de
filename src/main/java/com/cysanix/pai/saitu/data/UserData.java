/*
 * Holds a user's profile in public string fields that start empty, plus two ints, and can cross
 * Android Parcel boundaries. Only nine fields travel in a parcel (uid, nickname, avatar, gender,
 * phone, email, address, level and createTime), written and read in that order. All others come
 * back at their defaults. Equality compares uid alone.
 */
package com.cysanix.pai.saitu.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable{
    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public String signature = "";

    public String remark = "";
    public String region = "";

    public String gender = "";
    public int level = 0;
    public String createTime = "";

    public String phone = "";
    public String email = "";
    public String birthday = "";
    public String address = "";
    // 其它代码以下列名字读写用户字段。
    public String id = "";
    public String userId = "";
    public String name = "";
    public String nickName = "";
    public String userName = "";
    public String remarkName = "";
    public String avatarUrl = "";
    public String avatarThumbUrl = "";
    public String avatarUrlMiddle = "";
    public String avatarUrlThumbnail = "";
    public String userPic = "";
    public String username = "";
    public String avatarUrlId = "";
    public String imageUrl = "";
    public String thumbImageUrl = "";
    public String ownerId = "";
    public String ownerName = "";
    public String ownerNickname = "";
    public String ownerPic = "";
    public String className = "";
    public String cover = "";
    public String description = "";
    public String stNum = "";
    public String tag = "";
    public String token = "";
    public String users = "";
    public String replies = "";
    public String mUserId = "";
    public String mUserName = "";
    public String mNickName = "";
    public String mTrueName = "";
    public String mUserInfo = "";
    public String mUserPic = "";
    public String mStnum = "";
    public int mGender = 0;

    @Override
	public int describeContents() {
	    return 0;
	}
    /**
     * Two users are equal when their uid strings match, whatever their other fields hold. For
     * example, two objects with uid "7" but different nicknames compare equal.
     */
    public boolean equals(Object c){
        UserData ou=(UserData)c;
        if(uid.equals(ou.uid)){
            return true;
        }
        return  false;
    }

    public static final Parcelable.Creator<UserData> CREATOR = new Creator<UserData>() {

		@Override
		public UserData createFromParcel(Parcel in) {
			// Reads in the exact order writeToParcel wrote. Reading an int where a string was
			// written, or skipping one, would shift every later field.
			UserData info=new UserData();
			info.uid=in.readString();
			info.nickname=in.readString();
			info.avatar=in.readString();
			info.gender = in.readString();

			info.phone = in.readString();
			info.email = in.readString();
			info.address=in.readString();
			info.level = in.readInt();
			info.createTime = in.readString();
			return info;
		}

		@Override
		public UserData[] newArray(int size) {
			return new UserData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.nickname);
		dest.writeString(this.avatar);
		dest.writeString(this.gender);

        dest.writeString(this.phone);
		dest.writeString(this.email);
		dest.writeString(this.address);
		dest.writeInt(this.level);
		dest.writeString(this.createTime);

    }
}
