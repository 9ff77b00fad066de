/*
 * Carries a board id, name, owner user and member list across Android Parcel boundaries.
 * writeToParcel and createFromParcel must keep the same field order (boardId, boardName, user,
 * then members), because a Parcel is read back in the order it was written.
 */
package com.cysanix.pai.saitu.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParcelableBoardData implements Parcelable {
    public String boardId = "";
    public String boardName = "";
    public UserData user = new UserData();
    public ArrayList<UserData> members = new ArrayList<UserData>();

    @Override
	public int describeContents() {
	    return 0;
	}

    public static final Parcelable.Creator<ParcelableBoardData> CREATOR = new Creator<ParcelableBoardData>(){		
		@Override
		public ParcelableBoardData createFromParcel(Parcel in) {
			ParcelableBoardData info=new ParcelableBoardData();
			info.boardId = in.readString();
			info.boardName = in.readString();
			// user goes as a Parcelable, so it comes back through UserData.CREATOR with only the
			// fields UserData writes.
			info.user = in.readParcelable(getClass().getClassLoader());
			info.members = in.readArrayList(getClass().getClassLoader());

			return info;
		}

		@Override
		public ParcelableBoardData[] newArray(int size) {
			return new ParcelableBoardData[size];
		}
	};

    @Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(this.boardId);
		dest.writeString(boardName);
		dest.writeParcelable(this.user, arg1);
		dest.writeList(this.members);

	}

}
